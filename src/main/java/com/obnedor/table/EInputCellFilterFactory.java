package com.obnedor.table;

import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;

/**
 * This creates filter/search class based on the passing enum.
 */
public class EInputCellFilterFactory {

	public EInputCellFilterFactory(){
		
	}
	
	/**
	 * Creates and returns a EFilterData object
	 * @param type the type of object to be created
	 * @param columHeading the display heading of the column
	 * @param Index the index of column in the table
	 * @return
	 */
	public EFilterData getFilterData(EColumnValidation type,String columHeading,int Index){
		// Text filter is the fallback, so any type without a case, including default, still gets a
		// usable filter.
		EFilterData value = new ETextDataFilter(columHeading, Index);
		switch(type){
		case YESNO_VAL:
			value = new EYesNoDataFilter(columHeading, Index);
			break;
		case NUMERIC_VAL:
			value = new ENumberDataFilter(columHeading, Index);
			break;
		case BRANCH_VAL:
			value = new EBranchDataFilter(columHeading, Index);
			break;
		case DATE_VAL:
			value = new EDateDataFilter(columHeading, Index);
			break;
		case CHECKBOX_VAL:
			value = new ECheckBoxDataFilter(columHeading, Index);
			break;
		case CHECKMARK_VAL:
			value = new ECheckMarkDataFilter(columHeading, Index);
			break;
		case COLUMN_VAL:
			value = new EColumnDataFilter(columHeading, Index);
			break;
		case COLOR_PICK_VAL:
			value = new EColorDataFilter(columHeading, Index);
			break;
		case CUSTOMER_VAL:
			value = new ECustomerDataFilter(columHeading, Index);
			break;
		case VENDOR_VAL:
			value = new EVendorDataFilter(columHeading, Index);
			break;
		case PRODUCT_VAL:
			value = new EProductDataFilter(columHeading, Index);
			break;
		case BUY_LINE_VAL:
			value = new EBuyLineDataFilter(columHeading, Index);
			break;
		case PRICE_LINE_VAL:
			value = new EPriceLineDataFilter(columHeading, Index);
			break;
		case BUY_GRP_VAL:
			value = new EBuyGroupDataFilter(columHeading, Index);
			break;
		case SELL_GRP_VAL:
			value = new ESellGroupDataFilter(columHeading, Index);
			break;
		case USER_VAL:
			value = new EUserDataFilter(columHeading, Index);
			break;
		case ENTITY_VAL:
			value = new EEntityDataFilter(columHeading, Index);
			break;
		case FORECAST_VAL:
			value = new EForecastDataFilter(columHeading, Index);
			break;
		case COMPARE_COL_VAL:
			value = new EColumnCompareDataFilter(columHeading, Index);
			break;
		case TEXT_VAL:
			value = new ETextDataFilter(columHeading, Index);
			break;
		case CUSTOM_VAL:
			value = new ECustomDataFilter(columHeading, Index);
			break;
		default:
			break;
		}
		// Every filter gets the validation of its column type, whichever subclass was chosen
		// above.
		value.setOrginalValidation(getValidation(type));//set the orginal validation for the input field.
		return value;
	}
	

	/**
	 * Get the validation for the matching table column type
	 * @param type the type of table column
	 * @return the validation matching the table column type.  
	 */
	private Validation getValidation(EColumnValidation type){
		// Types without a case here, such as customer or vendor, get the plain InputField
		// validation, the same as TEXT_VAL.
		switch(type){
		case YESNO_VAL:
			return new YNValidation();
		case NUMERIC_VAL:
			return new NumberInput("").getValidation();
		case BRANCH_VAL:
			return new BranchInputField("",25).getValidation();
		case DATE_VAL:
			return new DateInput("").getValidation();
		case CHECKBOX_VAL:
			// The "D:," prefix marks a drop down list of the comma separated values that follow,
			// as EMatcherType also builds.
			return new DataValidation("D:,Checked, UnChecked");
		case CHECKMARK_VAL:
			return new DataValidation("D:,Marked, UnMarked");
		case TEXT_VAL:
			return new InputField("").getValidation();
		default:
			return new InputField("").getValidation();
		}
	}
	
}
