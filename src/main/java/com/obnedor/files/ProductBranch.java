/*
 * Wraps a product record keyed by branch, where each attribute holds one value per branch at the
 * position that branch has in the BRANCHES attribute, and converts between stored codes and
 * display text. Reads go through the getField overloads, which invert the no-print flag, turn
 * return-mode indices into labels and resolve inherited price sheets. The setField overloads do
 * the reverse mappings before storing. getPriceSheet walks the list from getFullHierarchy and is
 * used by getField with defaults and by setDisplayData. restoreState writes sheet and discount
 * columns straight into new_rec from a table state and blanks branches the state leaves out.
 */
package com.obnedor.files;

import com.obnedor.EDynArray;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.maintenance.product.ProductPriceMaint;
import com.intuit.dms.framework.logging.Logger;

public class ProductBranch extends BranchatedFile {

	private static final String CLASS_NAME = ProductBranch.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

	/**
	 * Each array index is the stored code: a stored "0" reads as "Always" and "2" as "Defective".
	 * setField searches this array for the label and stores its index, so reordering the entries
	 * changes what existing records mean.
	 */
	public static final String[] VAL_CUS_RETURN_STATS		= new String[]{"Always","Never","Defective"};
	/**
	 * Same index-as-code scheme as the customer array, so a stored "2" reads as "RGA" and writing
	 * "RGA" stores "2".
	 */
	public static final String[] VAL_VEN_RETURN_STATS		= new String[]{"Always","Never","RGA"};


	/**
	 * Delegates with new_item false, for a record that already exists.
	 */
	public ProductBranch(String id, EDynArray boss_rec) {
		this(id, boss_rec, false);
	}

	public ProductBranch(String id, EDynArray boss_rec, boolean new_item) {
		// The 40 passed here is the same attribute number as BRANCHES below.
		super("PROD.BR", 'P', 40, id, boss_rec, new_item, false);
	}

	/**
	 * Each getAll* getter returns one whole attribute of the pending record new_rec, with one
	 * value per branch in the order of BRANCHES.
	 */
	public EDynArray getAllSheets() {
		return new_rec.get(PRICE_SHEET.am_pos);
	}

	public EDynArray getAllDiscounts() {
		return new_rec.get(DISC_CLASS.am_pos);
	}

	public EDynArray getAllCutBranchAllowed() {
		return new_rec.get(BRANCH_CUTS_ALLOWED.am_pos);
	}

	public EDynArray getAllBranches() {
		return new_rec.get(BRANCHES.am_pos);
	}

	/**
	 * Builds a deduplicated list of "priceLine~sheet" ids, one per distinct sheet across the
	 * user's authorized branches. Because include_default is true, each sheet is resolved through
	 * getPriceSheet and may be inherited. Example: branches A and B both resolving to "S1" with
	 * price line "PL" yield the single entry "PL~S1". A branch with no sheet anywhere contributes
	 * "PL~".
	 */
	public EDynArray getPriceSheetList(String price_line){
		EDynArray branch_list = UserInformation.getField(Initials.AUTH_BRANCHES);
		int branch_list_count = branch_list.dcount(1);
		EDynArray sheet_list = new EDynArray();

		for (int i = 0; i < branch_list_count; i++) {
			String branch = branch_list.toString(1,i+1);
			String sheet_name = getField(branch, PRICE_SHEET, true);
			String sheet_id = price_line+"~"+sheet_name;

			// A negative position from locate means the id is not yet in the list, so duplicates
			// are skipped.
			int pos = sheet_list.locate(sheet_id, 1, 1);
			if (pos < 0) sheet_list.append(1, sheet_id);
		}
		return sheet_list;
	}


	/** better to use this method for pulling value as it checks the parent, grandparent, etc for sheet/discount class */
	private String getPriceSheet(String branch) {
		//if branch has something it should use that
		//otherwise we check to follow the parent data
			//if I have a class but no sheet, search parent and up checking class, use parent sheet
			//if I do not have a class, then look at parent grabbing class and sheet together.

		int br_pos = getBranchPos(branch);
		// Both start empty, so a branch that is not in the record behaves as one with no sheet and
		// no discount class.
		String currentPriceSheet = "";
		String currentDiscountClass = "";

		//check current branch
		if(br_pos > 0){
			// A sheet stored directly on the branch always wins, and no ancestor is consulted.
			currentPriceSheet = super.getField(br_pos, PRICE_SHEET);
			if(!"".equals(currentPriceSheet)){
				return currentPriceSheet;
			}
			// With no own sheet, the branch's own discount class decides which ancestor sheet may
			// be inherited.
			currentDiscountClass = super.getField(br_pos, DISC_CLASS);
		}
		//if I don't have a sheet, use the current class as guide
		EDynArray hierarchy= getFullHierarchy(branch);
		int hSize = hierarchy.dcount();
		// At this point currentPriceSheet is always empty, because a non-empty own sheet has
		// already returned.
		if(hSize == 0){
			//branch was not found, or was detached from the tree.
			return currentPriceSheet;
		}

		// The loop skips entry 1 and visits entries 2 onward in order. Nodes not in the record are
		// skipped, and the first node that settles the question returns.
		for(int i = 2; i <= hSize; i++){
			String node = hierarchy.get(i).toString();
			br_pos = getBranchPos(node);
			if(br_pos < 0){
				//skip
			}
			else {
				String inheritedDiscountClass = super.getField(br_pos, DISC_CLASS);
				String inheritedPriceSheet = super.getField(br_pos, PRICE_SHEET);
				// When the classes differ, the outcome depends on whether the node carries any
				// data and whether the branch has its own class.
				if(!inheritedDiscountClass.equals(currentDiscountClass)){
					if("".equals(inheritedDiscountClass) && "".equals(inheritedPriceSheet)) {
						//nothing set on this node, keep climbing
					}
					else if(!"".equals(currentDiscountClass)) {
						// The branch has its own class and this node's class differs, so
						// inheritance stops. currentPriceSheet is empty here. Example: branch
						// class "A" with no sheet and parent class "B" with sheet "S2" returns "".
						return currentPriceSheet;
					}
					else if(!"".equals(inheritedPriceSheet)){
						// The branch has no class, so it takes the first ancestor sheet found,
						// together with that ancestor's class.
						return inheritedPriceSheet;
					}
					else {
						// The ancestor has a class but no sheet, so its class is adopted and
						// higher nodes must match it. Example: own class empty, parent class "C"
						// with no sheet, grandparent class "C" with sheet "S3" returns "S3".
						currentDiscountClass = inheritedDiscountClass;
					}
				}
				else if(!"".equals(inheritedPriceSheet)){
					//class match, use
					return inheritedPriceSheet;
				}
			}
		}
		// No ancestor supplied a usable sheet, so the result is empty.
		return currentPriceSheet;

	}




	/**
	 * Fills one display row. The value for display field j goes to value position j+1 of attribute
	 * am. On branch rows, subvalue 3 is set to "1" to mark an override. When is_hierarchy is set,
	 * the same value is copied into attribute 1. appy_blanks forces an empty value to be written
	 * so that a cleared cell shows as blank.
	 */
	@Override
	protected void setDisplayData(FieldKey[] display_fields, String branch, EDynArray data, int am, boolean is_branch, boolean is_hierarchy) {
		int key_ct = display_fields.length;
		String value;
		int br_pos = getBranchPos(branch);
		for (int j = 0; j < key_ct; j++) {
			boolean appy_blanks = false;
			boolean is_override = true;
			FieldKey key = display_fields[j];
			// The terr_attb column shows the branch name itself rather than a stored value.
			if(key.am_pos == terr_attb){
				value = branch;
			}
			else if(BRANCH_CUTS_ALLOWED.equals(key)){
				// Stored codes map "1" to No, "2" to Prompt and "0" to Yes, and a blank on ALL
				// also shows Yes. Blanks are written so that the cell clears.
				appy_blanks = true;
				value = getField(br_pos, key);
				if(value.equals("1")){
					value = "No";
				}
				else if(value.equals("2")){
					value = "Prompt";
				}
				else if(value.equals("0")){
					value = "Yes";
				}
				else if(branch.equals("ALL")){
					value = "Yes";
				}
			}
			else if(PRICE_SHEET.equals(key)){
				// Shows the resolved, possibly inherited sheet. The override mark is set only when
				// the branch stores that same non-empty sheet itself. The positional getField used
				// below returns the raw stored sheet, which is what makes this comparison work.
				value = getPriceSheet(branch);
				appy_blanks = is_branch;
				// A position of 0 or less means the branch is not in the record, so any sheet
				// shown is inherited.
				if(br_pos <= 0){
					is_override = false;
				}
				else {
					if(!getField(br_pos, PRICE_SHEET).equals(value)){
						is_override = false;
					}
					if("".equals(value)){
						is_override = false;
					}
				}
			}
			else if(PRODUCT_LIFECYCLE.equals(key)){
				// The override mark follows the PRODUCT_LFC_OVRD flag being "1". If Tools.oconv
				// throws, value keeps the raw stored code, because the assignment never happens.
				value = getField(br_pos, key);
				if(!value.equals("")){
					try {
						is_override = getField(br_pos, PRODUCT_LFC_OVRD).equals("1");
						value =  Tools.oconv( value,"TPRODUCT.LIFECYCLE;X;1;1");
					} catch (SessionException e) {
						e.printStackTrace();
					}
				}
			}
			else if(br_pos > 0){
				value = getField(br_pos, key);
				// A blank discount class is still written when the branch has its own sheet, so
				// the grid shows the class as directly set even when it is empty.
				if(DISC_CLASS.equals(key) && !"".equals(getField(br_pos, PRICE_SHEET))){
					//this is still a direct attribute if price sheet is datavalued.
					//this allows for detection of when Disc class re-set itself due system to logic behavior.
					appy_blanks = true;
				}

			}
			else
				value = "";


			// Empty values are skipped unless the column asked for blanks, which leaves the
			// existing cell untouched.
			if (!value.equals("") || appy_blanks) {
				int vm = j + 1;

				value		= Tools.lower(value);
				// When am is 0 or less, the row write is skipped and only the hierarchy copy can
				// happen.
				if (am > 0){
					data.set(am,vm,value);
					// The override mark is never put on the branch-name column, and only on branch
					// rows.
					if(is_branch && key.am_pos != terr_attb && is_override) {
						data.set(am,vm,3,"1");
					}
				}
				if (is_hierarchy)
					data.set(1, vm, value);
			}

		}
	}

	/**
	 * Defaults are off, so PRICE_SHEET returns the branch's own stored sheet with no inheritance.
	 */
	@Override
	public String getField(String branch, FieldKey key) {
		return getField(branch, key, false);
	}

	@Override
	public String getField(String branch, FieldKey key, boolean include_default) {
		// No-print is stored inverted. A value that Tools.uniBoolean accepts reads as "0", a
		// stored "0" reads as "1", and anything else, such as a blank, passes through.
		if(NO_PRINT.equals(key)){
			String value = super.getField(branch, key, include_default);
			if(Tools.uniBoolean(value)){
				return "0";
			}
			else if(value.equals("0")){
				return "1";
			}
			else
				return value;
		}
		else if(key.equals(CUSTOMER_RETURN_MODE_DISP)){
			String value = super.getField(branch, key, include_default);
			if(value.isEmpty()){
				if(branch.equals("ALL")){
					return "Always";
				}
				else{
					return "";
				}
			}
			int index = Tools.uniInt(value);
			if(index >= 0 && index < VAL_CUS_RETURN_STATS.length) {
				return VAL_CUS_RETURN_STATS[index];
			}
			else{
				return "";
			}
		}
		else if(key.equals(VENDOR_RETURN_MODE_DISP)) {
			String value = super.getField(branch, key, include_default);
			if(value.isEmpty()){
				if(branch.equals("ALL")){
					return "Always";
				}
				else{
					return "";
				}
			}
			int index = Tools.uniInt(value);
			if(index >= 0 && index < VAL_VEN_RETURN_STATS.length) {
				return VAL_VEN_RETURN_STATS[index];
			}
			else{
				return "";
			}
		}
		else if(PRICE_SHEET.equals(key)){
			// Only the defaulted read runs the hierarchy walk. Without defaults, the raw stored
			// sheet is returned.
			if(!include_default){
				return super.getField(branch, key, false);
			}
			return getPriceSheet(branch);
		}
		else{
			return super.getField(branch, key, include_default);
		}
	}

	/**
	 * Positional read, matching the branch-name overload except that PRICE_SHEET is not resolved.
	 * setDisplayData depends on this to compare the stored sheet with the inherited one. The ALL
	 * default for return modes is decided from the branch name at br_pos.
	 */
	@Override
	protected String getField(int br_pos, FieldKey key) {
		if(key.equals(NO_PRINT)){
			String value = super.getField(br_pos, key);
			if(Tools.uniBoolean(value)){
				return "0";
			}
			else if(value.equals("0")){
				return "1";
			}
			else
				return value;
		}
		else if(key.equals(CUSTOMER_RETURN_MODE_DISP)) {
			String value = super.getField(br_pos, key);
			if(value.isEmpty()){
				if(getBranchFromPos(br_pos).equals("ALL")){
					return "Always";
				}
				else{
					return "";
				}
			}
			int index = Tools.uniInt(value);
			if(index >= 0 && index < VAL_CUS_RETURN_STATS.length) {
				return VAL_CUS_RETURN_STATS[index];
			}
			else{
				return "";
			}
		}
		else if(key.equals(VENDOR_RETURN_MODE_DISP)) {
			String value = super.getField(br_pos, key);
			if(value.isEmpty()){
				if(getBranchFromPos(br_pos).equals("ALL")){
					return "Always";
				}
				else{
					return "";
				}
			}
			int index = Tools.uniInt(value);
			if(index >= 0 && index < VAL_VEN_RETURN_STATS.length) {
				return VAL_VEN_RETURN_STATS[index];
			}
			else{
				return "";
			}
		}
		else{
			return super.getField(br_pos, key);
		}
	}

	@Override
	public void setField(String branch, FieldKey key, Object value){
		String val;
		// Stores the inverse: input that Tools.uniBoolean accepts stores "0", and anything else
		// stores "1".
		if(key.equals(NO_PRINT)){
			val = value.toString();
			if(Tools.uniBoolean(val)){
				val = "0";
			}
			else
				val = "1";
			super.setField(branch, key, val);
		}
		else if(key.equals(CUSTOMER_RETURN_MODE_DISP)) {
			val = "";
			for(int idx = 0; idx < VAL_CUS_RETURN_STATS.length; idx++){
				if(value.equals(VAL_CUS_RETURN_STATS[idx])){
					val = ""+idx;
					break;
				}
			}
			super.setField(branch, key, val);
		}
		else if(key.equals(VENDOR_RETURN_MODE_DISP)) {
			val = "";
			for(int idx = 0; idx < VAL_VEN_RETURN_STATS.length; idx++){
				if(value.equals(VAL_VEN_RETURN_STATS[idx])){
					val = ""+idx;
					break;
				}
			}
			super.setField(branch, key, val);
		}
		else if(key.equals(BRANCH_CUTS_ALLOWED)){
			val = value.toString();
			if(val.equals("No")){
				val = "1";
			}
			else if(val.equals("Prompt")) {
				val = "2";
			}
			else if(!val.isEmpty()){
				if(!branch.equals("ALL")){
					val = "0";
				}
				else{
					val = "";
				}
			}
			else{
				val = "";
			}
			super.setField(branch, key, val);
		}
		else {
			// All other keys are passed through Tools.lower before storing.
			super.setField(branch, key, Tools.lower(value));
		}
	}

	/**
	 * Record-level variant of setField. It maps no-print and both return modes the same way, but
	 * it does not map BRANCH_CUTS_ALLOWED and does not apply Tools.lower to other values.
	 */
	@Override
	public void setField(FieldKey key, Object value) {
		String val;
		if(key.equals(NO_PRINT)){
			val = value.toString();
			if(Tools.uniBoolean(val)){
				val = "0";
			}
			else
				val = "1";
			super.setField(key, val);
		}
		else if(key.equals(CUSTOMER_RETURN_MODE_DISP)) {
			val = "";
			for(int idx = 0; idx < VAL_CUS_RETURN_STATS.length; idx++){
				if(value.equals(VAL_CUS_RETURN_STATS[idx])){
					val = ""+idx;
					break;
				}
			}
			super.setField(key, val);
		}
		else if(key.equals(VENDOR_RETURN_MODE_DISP)) {
			val = "";
			for(int idx = 0; idx < VAL_VEN_RETURN_STATS.length; idx++){
				if(value.equals(VAL_VEN_RETURN_STATS[idx])){
					val = ""+idx;
					break;
				}
			}
			super.setField(key, val);
		}
		else
			super.setField(key, value);
	}

	/**
	 * Overwrite that allows only specific columns data to be inserted, everything else is blanket default
	 * @param state Data exchange object.
	 */
	public void restoreState(ProductPriceMaint.TableState state) {
		// The state's branch, sheet and discount lists are parallel, matched by index.
		EDynArray branches = state.getBranches();
		int count = branches.dcount();
		// Sheet and discount are written by position. When the branch is not in the record,
		// it is added in a new slot after the last existing one.
		for (int index = 1; index <= count; index++) {
			String branch = branches.toString(index);
			// A position below 1 means the branch is absent, so it is appended at dcount+1.
			// Example: with three branches stored, a new branch "X" gets position 4, and its sheet
			// and discount go to value 4 of attributes 20 and 22.
			int brPos = new_rec.locate(branch, BRANCHES);
			if (brPos < 1) {
				brPos = new_rec.dcount(BRANCHES) + 1;
				new_rec.set(BRANCHES.am_pos, brPos, branch);
			}
			//assign data to the field pos that matches
			new_rec.set(PRICE_SHEET.am_pos, brPos, state.getSheets().toString(index));
			new_rec.set(DISC_CLASS.am_pos, brPos, state.getDiscounts().toString(index));
		}
		//Get all branches detected in the product file after the pull.
		EDynArray configuredBranches = new_rec.get(BRANCHES).raise(1);
		int count1 = configuredBranches.dcount();
		for (int index = 1; index <= count1; index++) {
			String branch = configuredBranches.toString(index);
			// A stored branch that is missing from the state has its own sheet and class blanked
			// at its position, so it falls back to the inheritance rules in getPriceSheet.
			if (branches.locate(branch, 1) < 1) {
				//This is a branch that wasn't part of the displayed data from the user, clear it.
				new_rec.set(PRICE_SHEET.am_pos, index, "");
				new_rec.set(DISC_CLASS.am_pos, index, "");
			}
		}
	}

	/**
	 * Sets the flag named forceALLBranch when BRANCH_CUTS_ALLOWED is among the display fields, and
	 * passes it to the three-argument overload.
	 */
	@Override
	public boolean shouldInclude(FieldKey[] display_fields, String branch){
		boolean forceALLBranch = false;
		for(FieldKey xx : display_fields){
			if(xx == BRANCH_CUTS_ALLOWED){
				forceALLBranch = true;
				break;
			}
		}
		return shouldInclude(display_fields, branch, forceALLBranch);
	}

	/**
	 * Each key is an attribute number in the record, optionally with a value position, and each
	 * attribute holds one entry per branch.
	 */
	public static final FieldKey MIN_SELL_QTY				= FieldKey.getFieldKey( 1);
	public static final FieldKey MIN						= FieldKey.getFieldKey( 2);
	public static final FieldKey MAX						= FieldKey.getFieldKey( 3);
	public static final FieldKey BUYPKG						= FieldKey.getFieldKey( 4);
	public static final FieldKey TREND						= FieldKey.getFieldKey( 5);
	public static final FieldKey SERVICE_STOCK				= FieldKey.getFieldKey( 6);
	public static final FieldKey LOST_SLS_CRTL				= FieldKey.getFieldKey( 7);

	public static final FieldKey BO_TOL_QTY					= FieldKey.getFieldKey( 8); // BACKORDER TOLERANCE

	/**
	 * These keys address value positions 1 to 4 inside attribute 8, the same attribute as
	 * BO_TOL_QTY.
	 */
	public static final FieldKey EXPECT_PCT					= FieldKey.getFieldKey( 8, 1); // %/EXPECT %
	public static final FieldKey FORECAST_METHOD			= FieldKey.getFieldKey( 8, 2); // AUTO FORECASTING
	public static final FieldKey TREND_PCT					= FieldKey.getFieldKey( 8, 3); //%/TREND %
	public static final FieldKey SS_EXP_DT					= FieldKey.getFieldKey( 8, 4); //FORECAST DATE

	public static final FieldKey EOQ_PCT					= FieldKey.getFieldKey( 9);
	public static final FieldKey EOQ_DOL					= FieldKey.getFieldKey(10);
	public static final FieldKey PRD_CTRL_TYPE				= FieldKey.getFieldKey(11);
	public static final FieldKey STOCK						= FieldKey.getFieldKey(12);
	public static final FieldKey LS_MULTI					= FieldKey.getFieldKey(13);
	public static final FieldKey SAFETY_FACTOR				= FieldKey.getFieldKey(14); //SAFETY FACT
	public static final FieldKey SEASONAL					= FieldKey.getFieldKey(15); //SEASONAL FACTOR
	public static final FieldKey MM_EXP						= FieldKey.getFieldKey(16); //EXPONENT
	public static final FieldKey LEAD_FACTOR				= FieldKey.getFieldKey(17); //SR LEAD FACTOR
	public static final FieldKey LABEL_PER					= FieldKey.getFieldKey(18); //LABEL PER QTY
	public static final FieldKey FREIGHT					= FieldKey.getFieldKey(19);
	/**
	 * PRICE_SHEET (20) and DISC_CLASS (22) are the pair that getPriceSheet resolves through the
	 * hierarchy.
	 */
	public static final FieldKey PRICE_SHEET				= FieldKey.getFieldKey(20);
	public static final FieldKey DFLT_LOC					= FieldKey.getFieldKey(21);
	public static final FieldKey DISC_CLASS					= FieldKey.getFieldKey(22);
	public static final FieldKey BUY_GRP					= FieldKey.getFieldKey(23);
	public static final FieldKey SELL_GRP					= FieldKey.getFieldKey(24);
	public static final FieldKey SER_NUM					= FieldKey.getFieldKey(25);
	public static final FieldKey COMM_GRPS					= FieldKey.getFieldKey(26);
	public static final FieldKey PKG_DIV					= FieldKey.getFieldKey(27);  //PACK UNITS PER SELL UNIT
	public static final FieldKey CALC_DMD					= FieldKey.getFieldKey(28);
	public static final FieldKey BR_HITS					= FieldKey.getFieldKey(29);
	public static final FieldKey NET_HITS					= FieldKey.getFieldKey(30);

	public static final FieldKey POINTS_DATA				= FieldKey.getFieldKey(31);
	public static final FieldKey STOCK_POINT				= FieldKey.getFieldKey(31, 1); // POINTS FOR STOCK SALE
	public static final FieldKey DIRECT_POINT				= FieldKey.getFieldKey(31, 2); // POINTS FOR DIRECT SALE


	public static final FieldKey CUST_SERV_STOCK			= FieldKey.getFieldKey(32); //CUST SERV STOCK ORDER COST FACTOR

	public static final FieldKey MIN_LEAD_FACTOR			= FieldKey.getFieldKey(33);
	public static final FieldKey MANAGED_EDI                = FieldKey.getFieldKey(34);

	/**
	 * Stored inverted relative to what the getters and setters expose.
	 */
	public static final FieldKey NO_PRINT			        = FieldKey.getFieldKey(35);

	/** Max 5 Breaks */
	public static final FieldKey QTY_BREAK                  = FieldKey.getFieldKey(36);
	/**
	 * Positions 1 to 5 of attribute 36, one per quantity break.
	 */
	public static final FieldKey QTY_BREAK_1                = FieldKey.getFieldKey(36, 1);
	public static final FieldKey QTY_BREAK_2                = FieldKey.getFieldKey(36, 2);
	public static final FieldKey QTY_BREAK_3                = FieldKey.getFieldKey(36, 3);
	public static final FieldKey QTY_BREAK_4                = FieldKey.getFieldKey(36, 4);
	public static final FieldKey QTY_BREAK_5                = FieldKey.getFieldKey(36, 5);

	/** All MV */
	public static final FieldKey QTY_BREAK_UM               = FieldKey.getFieldKey(37);
	/**
	 * Positions 1 to 5 of attribute 37, parallel to the break quantities in attribute 36.
	 */
	public static final FieldKey QTY_BREAK_UM_1             = FieldKey.getFieldKey(37, 1);
	public static final FieldKey QTY_BREAK_UM_2             = FieldKey.getFieldKey(37, 2);
	public static final FieldKey QTY_BREAK_UM_3             = FieldKey.getFieldKey(37, 3);
	public static final FieldKey QTY_BREAK_UM_4             = FieldKey.getFieldKey(37, 4);
	public static final FieldKey QTY_BREAK_UM_5             = FieldKey.getFieldKey(37, 5);

	public static final FieldKey PASS_DISC					= FieldKey.getFieldKey(38);
	public static final FieldKey FREIGHT_FACTOR				= FieldKey.getFieldKey(39);

	/**
	 * Branch positions in this attribute decide which value position every other attribute uses
	 * for that branch.
	 */
	public static final FieldKey BRANCHES                   = FieldKey.getFieldKey(40);

	public static final FieldKey FP_REG_HITS				= FieldKey.getFieldKey(41); //REG MAX HITS
	public static final FieldKey MAX_DAYS					= FieldKey.getFieldKey(42);
	public static final FieldKey FP_REG_MIN_DAYS			= FieldKey.getFieldKey(43); //REG MIN DAYS
	public static final FieldKey FP_REG_MAX_DAYS			= FieldKey.getFieldKey(44); //REG MAX DAYS

	public static final FieldKey FP_SEAS_HITS				= FieldKey.getFieldKey(45); //SEAS MAX HITS
	public static final FieldKey FP_SEAS_MIN_DAY			= FieldKey.getFieldKey(46); //SEAS MIN DAYS
	public static final FieldKey FP_SEAS_MAX_DAY			= FieldKey.getFieldKey(47); //SEAS MAX DAYS
	public static final FieldKey FP_AUTOTREND				= FieldKey.getFieldKey(48); //AUTOTREND
	public static final FieldKey FP_INCL_DIRS				= FieldKey.getFieldKey(49); //INCLUDE DIR

	public static final FieldKey MIN_GP						= FieldKey.getFieldKey(50); //Multi FIELD
	public static final FieldKey STOCK_MIN_GP				= FieldKey.getFieldKey(50,1); //MIN GP% STOCK
	public static final FieldKey DIRECT_MIN_GP				= FieldKey.getFieldKey(50,2); //MIN GP% DIRECT
	public static final FieldKey REP_STK_MIN_GP				= FieldKey.getFieldKey(50,3); //REP STK MIN GP
	public static final FieldKey REP_DIR_MIN_GP				= FieldKey.getFieldKey(50,4); //REP DIR MIN GP

	public static final FieldKey LEAD_DAYS                  = FieldKey.getFieldKey(51);		//LEAD DAYS INCL IN RISK

	public static final FieldKey MAX_TREND_INC				= FieldKey.getFieldKey(52);
	public static final FieldKey UET_DATA                   = FieldKey.getFieldKey(53);
	public static final FieldKey MAX_TREND_DEC				= FieldKey.getFieldKey(54);
	public static final FieldKey PROGRAM_POINTS			    = FieldKey.getFieldKey(55); //POINTS FOR PROGRAM SALE
	public static final FieldKey OVRD_LT_EXP_DATE			= FieldKey.getFieldKey(56); //OVERRIDE LT FORECAST EXPIRATION
	public static final FieldKey OP_PERC					= FieldKey.getFieldKey(57); // OVERRIDE OP%
	public static final FieldKey RESTRICT_PRC_CHNG	        = FieldKey.getFieldKey(58); // RESTRICT PRICE CHANGE
    public static final FieldKey VENDOR_RETURN_MODE	        = FieldKey.getFieldKey(59); // VENDOR RETURN MODE
	/**
	 * Both names address attribute 59. getField and setField check for the _DISP key to apply the
	 * code-to-label mapping.
	 */
	public static final FieldKey VENDOR_RETURN_MODE_DISP	= FieldKey.getFieldKey(59); // VENDOR RETURN MODE
	public static final FieldKey PROJ_SERVICE_LVL	        = FieldKey.getFieldKey(60); // PROJECTED SERVICE LEVEL
	public static final FieldKey OVRD_SAFTY_FACTOR          = FieldKey.getFieldKey(61,1); // OVERRIDE SAFETY FACTOR
	public static final FieldKey OVRD_SERVICE_LEVEL         = FieldKey.getFieldKey(61,2); // OVERRIDE SERVICE LEVEL
	public static final FieldKey NON_ECON_RETURN_AMT        = FieldKey.getFieldKey(63);   // NON-ECONOMICAL RETURN AMOUNT
	/**
	 * Holds the codes "0", "1" and "2" that setDisplayData and setField translate to Yes, No and
	 * Prompt.
	 */
	public static final FieldKey BRANCH_CUTS_ALLOWED        = FieldKey.getFieldKey(64);   // CUTBRANCH CUTS ALLOWED
	public static final FieldKey PRODUCT_LIFECYCLE          = FieldKey.getFieldKey(65);	// PRODUCT LIFECYCLE
	/**
	 * The value "1" marks the lifecycle value as an override in setDisplayData.
	 */
	public static final FieldKey PRODUCT_LFC_OVRD           = FieldKey.getFieldKey(66);	// PRODUCT LIFECYCLE OVERRIDE
    public static final FieldKey CUSTOMER_RETURN_MODE		= FieldKey.getFieldKey(67); // CUSTOMER RETURN MODE
	/**
	 * Both names address attribute 67. The _DISP key triggers the customer return label mapping.
	 */
	public static final FieldKey CUSTOMER_RETURN_MODE_DISP	= FieldKey.getFieldKey(67); // CUSTOMER RETURN MODE
	public static final FieldKey ADV_FRCST_METHOD           = FieldKey.getFieldKey(68); // ADVANCED FRCST METHOD
	public static final FieldKey EXC_AUTOSET_BESTFIT        = FieldKey.getFieldKey(69); // EXPLICITLY AUTO SET BEST FIT

	/**
	 * Positions 1 to 4 of attribute 70.
	 */
	public static final FieldKey AUTOGEN_RETURN             = FieldKey.getFieldKey(70,1);
	public static final FieldKey AUTO_RTN_SVIA          	= FieldKey.getFieldKey(70,2);
	public static final FieldKey AUTO_RTN_STATUS         	= FieldKey.getFieldKey(70,3);
	public static final FieldKey AUTO_RTN_DAYS            	= FieldKey.getFieldKey(70,4);

	public static final FieldKey ADV_MAX_TREND_DEC          = FieldKey.getFieldKey(71, 1);
	public static final FieldKey ADV_MAX_TREND_INC          = FieldKey.getFieldKey(71, 2);

	public static final FieldKey LOCATION_CLASS				= FieldKey.getFieldKey(73);
	public static final FieldKey REBATE_GRP                 = FieldKey.getFieldKey(74);


}
