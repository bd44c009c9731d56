package com.obnedor.table;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;

import java.awt.Color;

/**
 * EFilterData is used by {@link EDataTable} to provide option which filter to
 * use, what kind of data to use, what option to use to filter the data and what
 * color to use to decorate the matched row in the table.
 */
public abstract class EFilterData {
	
	/** The compare value. */
	protected String compareValue;
	
	/** The color row. */
	protected Color colorRow;
	
	/** The custom inp. */
	protected InputField customInp;
	
	/** The matcher. */
	protected EFilterMatcher matcher;
	
	/** The user validation. */
	protected Validation userValidation;
	
	/** The field validation. */
	protected Validation fieldValidation;
	
	/** The operator. */
	protected EMatcherType operator;
	
	/** The colum heading. */
	protected String columHeading;
	
	/** The column number. */
	protected int columnNumber;

	/**
	 * Gets the column type.
	 *
	 * @return the column type
	 */
	public abstract EColumnValidation getColumnType();

	/**
	 * return {@linkplain EDynArray} value entered by the user
	 *
	 * @param parent the parent
	 * @param OldValue the old value
	 * @return the pop up value
	 */
	public abstract EDynArray getPopUpValue(ContentPane parent,	EDynArray OldValue);

	/**
	 * Instantiates a new e filter data.
	 *
	 * @param columHeading the colum heading
	 * @param Index the index
	 */
	public EFilterData(String columHeading, int Index) {
		// The compare value starts as "" rather than null, so compare() always receives a string.
		// colorRow, operator and the validations stay null until they are set.
		this.columHeading = columHeading;
		columnNumber = Index;
		matcher = new EFilterMatcher();
		compareValue = "";
	}

	/**
	 * Instantiates a new e filter data.
	 *
	 * @param data the data
	 */
	public EFilterData(EFilterData data) {
		// Values are copied through the getters, so subclass overrides of getValueToCompare take
		// effect. Validations, the colour and customInp are shared by reference.
		compareValue = data.getValueToCompare();
		colorRow = data.getColor();
		customInp = data.getCustomInputField();
		// Each copy gets a new matcher instead of sharing the source's matcher.
		matcher = new EFilterMatcher();
		userValidation = data.getUserValidation();
		fieldValidation = data.getFieldValidation();
		operator = data.getMatcherType();
		columHeading = data.getColumHeading();
		columnNumber = data.getColumnNumber();
	}

	/**
	 * Clone.
	 *
	 * @return the e filter data
	 */
	@Override
	public abstract EFilterData clone();

	/**
	 * Gets the colum heading.
	 *
	 * @return the colum heading
	 */
	public String getColumHeading() {
		return columHeading;
	}

	/**
	 * Sets the colum heading.
	 *
	 * @param columHeading the new colum heading
	 */
	public void setColumHeading(String columHeading) {
		this.columHeading = columHeading;
	}

	/**
	 * Gets the column number.
	 *
	 * @return the column number
	 */
	public int getColumnNumber() {
		return columnNumber;
	}

	/**
	 * Sets the column number.
	 *
	 * @param columnNumber the new column number
	 */
	public void setColumnNumber(int columnNumber) {
		this.columnNumber = columnNumber;
	}

	/**
	 * Sets the field validator.
	 *
	 * @param val the new field validator
	 */
	public void setFieldValidator(final Validation val) {
		// A null argument is ignored, so an existing user validation cannot be cleared through
		// this setter.
		if(val == null){
			
		}else {
			// Despite the name, this sets userValidation, which getValidation() prefers over
			// fieldValidation.
			this.userValidation = val;
		}
	}
	
	/**
	 * Sets the orginal validation.
	 *
	 * @param val the new orginal validation
	 */
	public void setOrginalValidation(final Validation val) {
		// For the custom, column and compare types the original validation is never stored.
		// Otherwise null is ignored, so a previous value is kept.
		if(this.getColumnType() == EColumnValidation.CUSTOM_VAL || 
				this.getColumnType() == EColumnValidation.COLUMN_VAL ||
				this.getColumnType() == EColumnValidation.COMPARE_COL_VAL){
			
		}else if(val != null){
			this.fieldValidation = val;
		}
	}
	
	/**
	 * Gets the validation.
	 *
	 * @return the validation
	 */
	public Validation getValidation() {
		// User validation wins. The result is null only when neither validation has been set.
		if(userValidation == null){
			return fieldValidation;
		}else {
			return userValidation;
		}
	}
	
	/**
	 * Gets the field validation.
	 *
	 * @return the field validation
	 */
	public Validation getFieldValidation() {
		return fieldValidation;
	}
	
	/**
	 * Gets the user validation.
	 *
	 * @return the user validation
	 */
	public Validation getUserValidation() {
		return userValidation;
	}

	/**
	 * Sets the matcher type.
	 *
	 * @param operator the new matcher type
	 */
	public void setMatcherType(EMatcherType operator) {
		this.operator = operator;
	}

	/**
	 * Gets the matcher type.
	 *
	 * @return the matcher type
	 */
	public EMatcherType getMatcherType() {
		return this.operator;
	}

	/**
	 * Compare.
	 *
	 * @param tableVal the table val
	 * @return true, if successful
	 */
	public boolean compare(String tableVal) {

		// The operator can still be null if setMatcherType was never called; how a null operator
		// is handled is left to EFilterMatcher.
		return matcher.compare(tableVal, compareValue, operator);

	}

	/**
	 * Sets the custom input field.
	 *
	 * @param inp the new custom input field
	 */
	public void setCustomInputField(InputField inp) {
		customInp = inp;
	}

	/**
	 * Gets the custom input field.
	 *
	 * @return the custom input field
	 */
	public InputField getCustomInputField() {
		return customInp;
	}

	/**
	 * Sets the color.
	 *
	 * @param color the new color
	 */
	public void setColor(Color color) {
		this.colorRow = color;
	}

	/**
	 * Gets the color.
	 *
	 * @return the color
	 */
	public Color getColor() {
		return colorRow;
	}

	/**
	 * Sets the value to compare.
	 *
	 * @param value the value to compare
	 */
	public void setValueToCompare(String value) {
		// A null value leaves the previous compare value unchanged. Only the local variable is set
		// to "".
		if (value == null) {
			value = "";
		} else {
			this.compareValue = value;
		}
	}

	/**
	 * Gets the value to compare.
	 *
	 * @return the value to compare
	 */
	public String getValueToCompare() {
		return compareValue;
	}
}
