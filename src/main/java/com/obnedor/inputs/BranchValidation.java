package com.obnedor.inputs;

import com.obnedor.BranchTerritoryList;
import com.obnedor.EDynArray;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;

import java.util.StringTokenizer;

import javax.swing.ImageIcon;

/**
 * Input field validation give the user a validated list of branches/territories 
 * to choose a branch from.
 */
public class BranchValidation extends Validation {

    /**
     * The branch selection dialog which allows the user to view a list 
     * of valid branches/territories.
     */
    protected BranchSelectionDialog input_dialog;

	/**
	 * INTERNAL FIELD<br>
	 * This flag is used to determine if the current user is authorized for the
	 * selected branch (prealoaded data) or not<br>
	 * If true, authorization is ignored, so all returned branches will be authorized
	 */
	protected boolean ignore_auth;

    /**
     * The validation type 
     */
    protected int validation_type;
    
    /**
     * A list of the valid branches 
     */
    protected EDynArray valid_branch_list;
    
    /**
     * A list of the valid territories 
     */
    protected EDynArray valid_terr_list;

    // Specific branch data list passed in
    private EDynArray branch_list;
    
    /**
     * Validation type that only allows single branches 
     */
    public static final int SINGLE_BRANCH = -1;
	
	/**
	 * Validation type that allows only stock branches as selections
	 */
	public static final int STOCK_BRANCH = 0;
	public static final int MULTI_ENTRY = 1;
	public static final int ENTITY_PRI = 2;
	public static final int PRODUCT_PRI = 3;
	public static final int SINGLE_ENTRY = 4;
	public static final int CONTROLLING_TERR = 5;
	
	/**
	 * Validation type that allows only branches/territories to be selected 
	 * for which the user has the EDIT access right.
	 */
	public static final int EDIT_AUTHORIZED = 6;

	/**
	 * Validation type that allows only branches/territories to be selected 
	 * for which the user has the USER SI authorization AND the EDIT access right.
	 */
	public static final int USER_SI_AUTHORIZED = 7;
	/**
	 * Validation type that allows only branches/territories to be selected 
	 * for which the user has the USER INV authorization AND the EDIT access right.
	 */
	public static final int USER_INV_AUTHORIZED = 8;
	/**
	 * Validation type that allows only branches/territories to be selected 
	 * for which the user has the USER SOE authorization AND the EDIT access right.
	 */
	public static final int USER_SALES_AUTHORIZED = 9;

	/**
	 * Validation type that allows only branches to be selected 
	 * for which the user has the USER SI authorization AND the EDIT access right.
	 */
	public static final int USER_SI_AUTHORIZED_SINGLE = 10;
	/**
	 * Validation type that allows only branches to be selected 
	 * for which the user has the USER INV authorization AND the EDIT access right.
	 */
	public static final int USER_INV_AUTHORIZED_SINGLE = 11;
	/**
	 * Validation type that allows only branches to be selected 
	 * for which the user has the USER SOE authorization AND the EDIT access right.
	 */
	public static final int USER_SALES_AUTHORIZED_SINGLE = 12;
	
	/** Validation type that allows a single selection from a list of
	 * branches passed in
	 */
	public static final int BR_LIST_PASSED_IN = 13;
	public static final int SINGLE_STK_NONSTK_WITH_SOE_OVRD = 14;
	public static final int SINGLE_STK_NONSTK_WITH_POE_OVRD = 15;
	public static final int SINGLE_STK_WITH_T = 16;
	public static final int SINGLE_BRANCH_WITH_ALL_OPT = 17;
	public static final int MULTI_STK_NONSTK_WITH_S = 18;

	public static final int MULTI_STK_WITH_T = 19;
	public static final int SINGLE_STK_NONSTK_WITH_S = 20;
	public static final int SINGLE_STK_NONSTK_WITH_SOE_OVRD_WITH_ST = 21;
	public static final int SINGLE_STK_NONSTK_WITH_ST = 22;
    public static final int SINGLE_STK_WITH_IST = 23;
    public static final int SINGLE_STK_NONSTK_WITH_IST = 24;
    public static final int SINGLE_STK_WITH_ST = 25;
    public static final int MULTI_STK_NONSTK_WITH_IST = 26;
    public static final int SINGLE_STK_NONSTK_WITH_T = 27;


	
    /**
     * Constructs a BranchValidation object for a single branch.
     */
	public BranchValidation()
    {
        this(SINGLE_BRANCH, false);
    }

    /**
     * Constructs a BranchValidation object based on the validation type and 
     * whether authorization (==>EDIT rights) is ignored.
     */
	public BranchValidation(int validation_type, boolean ignore_auth)
    {
        this(validation_type, ignore_auth, null);
    }

    /**
     * Constructs a BranchValidation object based on the validation type.
     * 
     * @param branch_list - the list of valid branches to allow the user to select
     *     from.  If null should use the more specific branch getter methods and ignore.
     */
	public BranchValidation(int validation_type, boolean ignore_auth, EDynArray branch_list) {
		if (branch_list != null) {
			this.validation_type = BR_LIST_PASSED_IN;
			this.branch_list = branch_list;
		} else {
			this.validation_type = validation_type;
		}
		// Typed text must match an entry exactly; validateItem still accepts a unique partial
		// match on its own.
		setExactMatchFlag(true);
		this.ignore_auth = ignore_auth;

		// Must run after validation_type, ignore_auth and branch_list are set, because the lists
		// it loads depend on all three.
		initLists();

		boolean branch_ok = true;
		boolean territory_ok = true;
		boolean multi_ok = true;

		// The switch reads the parameter, not the field, so a passed-in branch list still gets the
		// flags of the type given here before the BR_LIST_PASSED_IN case would apply.
		switch (validation_type) {
		case SINGLE_BRANCH: // single select of branches only
		case STOCK_BRANCH:
			territory_ok = false;
			multi_ok = false;
			break;
		case MULTI_ENTRY:
			break;
		// Falls through on purpose: a controlling territory selection drops branches and also
		// turns off multi select.
		case CONTROLLING_TERR:
			branch_ok = false;
		case ENTITY_PRI:
		case PRODUCT_PRI:
		case SINGLE_ENTRY:
		case EDIT_AUTHORIZED:
			multi_ok = false; // no multi, branch OK
			break;
		// These types fall through into BR_LIST_PASSED_IN, so every one of them ends up single
		// select with no territories.
		case USER_SI_AUTHORIZED_SINGLE:
		case USER_INV_AUTHORIZED_SINGLE:
		case USER_SALES_AUTHORIZED_SINGLE:
		case SINGLE_STK_NONSTK_WITH_S:
		case SINGLE_STK_NONSTK_WITH_SOE_OVRD_WITH_ST:
		case SINGLE_STK_NONSTK_WITH_ST:
		case SINGLE_STK_NONSTK_WITH_SOE_OVRD:
		case SINGLE_STK_NONSTK_WITH_POE_OVRD:
		case SINGLE_STK_WITH_IST:
		case SINGLE_STK_NONSTK_WITH_IST:
		case SINGLE_STK_WITH_ST:
		case SINGLE_STK_NONSTK_WITH_T:
		case SINGLE_STK_WITH_T:
			territory_ok = false;
		case BR_LIST_PASSED_IN:
			territory_ok = false;
			multi_ok = false;
			break;
		default:
			break;
		}

		// The dialog is built once here, so the lists it shows stay fixed for the life of this
		// validation.
		input_dialog = new BranchSelectionDialog(valid_branch_list == null?new EDynArray():valid_branch_list,
                 valid_terr_list == null?new EDynArray():valid_terr_list,branch_ok,territory_ok,multi_ok);

	}

    /**
     * Gets the validation type.
     */
	public int getValidationType() {
		return validation_type;
	}

    /**
     * Returns true if the user is allows to ignore the EDIT access rights of the current user.
     */
	public boolean isIgnoringAuth()
    {
        return ignore_auth;
    }

	/**
	 * This method gets the icon for the primary button (if any) associated
	 * with the input field using this validation.
	 * @return the icon for the button
	 */
	@Override
	public ImageIcon getPrimaryButtonIcon() {
        ImageIcon icon = ImageLoader.getImageIcon("Branch.gif");
        return icon;
	}

    /**
     * Returns true (since the InputField associated with this validation
     * is required to display a button) 
     */
	@Override
	public boolean hasButton() {
        return true;
	}

    /**
     * Returns the ids of the valid branches.
     */
    public EDynArray getBranchList() {
        // Attribute 1 of the loaded list holds the branch ids; the other attributes are not
        // returned.
        return valid_branch_list.get(1);
    }
    
	/**
	 * Converts the text into its validated values
	 * 
	 * @param results - receives two strings: the valid list of branches and
	 * the selected list of branches and territories.
	 * These will be different if the user selected territories.
	 * 
	 * @return false if the text is empty or cannot be completely validated
	 */
	public boolean getValidatedValues(Object text_to_validate, EDynArray results) {
		if (results == null) {
			return false;
		}

		boolean invalid_data = false;
		EDynArray select_list = new EDynArray();
        
		String text_in = text_to_validate.toString();
        if (text_in.equals("")) {
            return false;
        }
		// ALL is accepted only by types not listed below; for the rest it is rejected so a single
		// branch must be typed.
		if (text_in.compareToIgnoreCase("ALL") == 0) {
			switch (validation_type) {
				case SINGLE_BRANCH:
				case STOCK_BRANCH:
				case USER_SALES_AUTHORIZED_SINGLE:
				case USER_SI_AUTHORIZED_SINGLE:
				case USER_INV_AUTHORIZED_SINGLE:
				case SINGLE_STK_WITH_T:
				case SINGLE_STK_NONSTK_WITH_T:
				case SINGLE_STK_NONSTK_WITH_S:
	            case SINGLE_STK_NONSTK_WITH_SOE_OVRD:
	            case SINGLE_STK_NONSTK_WITH_POE_OVRD:
				case SINGLE_STK_NONSTK_WITH_SOE_OVRD_WITH_ST:
				case SINGLE_STK_NONSTK_WITH_ST:
	            case SINGLE_STK_WITH_IST:
	            case SINGLE_STK_NONSTK_WITH_IST:
	            case SINGLE_STK_WITH_ST:
					return false;
	            default: 
				{
					EDynArray result_list = getBranchList();
					results.setValue(result_list.toString() + "\u00fe" + "ALL");
				}
				break;
			}
		}
		else {

			// Separate into comma delimited or single values
			int first_comma_pos = text_in.indexOf(',');
			if (first_comma_pos > -1) {
				// Commas are only split for MULTI_ENTRY and MULTI_STK_NONSTK_WITH_S; any other
				// type treats a comma as invalid and the dialog opens.
				if ((validation_type == MULTI_ENTRY || validation_type == MULTI_STK_NONSTK_WITH_S) && 
						validation_type != MULTI_STK_WITH_T && validation_type != MULTI_STK_NONSTK_WITH_IST) {
					StringTokenizer tokenizer = new StringTokenizer(text_in, ",");
					while (tokenizer.hasMoreElements()) {
						String data_to_validate = tokenizer.nextElement().toString();
						if (!validateItem(data_to_validate, select_list))
							invalid_data = true;
					}
				}
				else {
					invalid_data = true;
				}
			}
			else {
				if (!validateItem(text_in, select_list))
					invalid_data = true;
			}
			
			// i need to take the list and explode to an actual list of all branches,
			// but keep the original user selected list (branches) in case of later edit

			removeRedundantBranches(select_list);
			
			EDynArray branch_ids = BranchTerritoryList.getConstituentBranches(select_list.raise(1));		// i have a list of 1..n of territories and branches - must dissolve to branch only
			// Expanded branches that are not in valid_branch_list are dropped, so a territory
			// never adds branches the user cannot pick directly.
			EDynArray valid_branch_ids = removeInvalidBranches(branch_ids);
			
			results.setValue(valid_branch_ids.lower(1).toString() + "\u00fe"	+ select_list);
		}
		// Even when false, results still holds whatever could be resolved, which validate passes
		// to the dialog as a starting point.
		return !invalid_data;
	}

    /**
     * Removes the branches from the selection that are already covered by a
     * selected territory. A selection containing ALL is reduced to ALL.
     */
    protected void removeRedundantBranches(EDynArray select_list)
    {
        // A selection holding ALL collapses to just ALL, since ALL already covers every branch.
        if (select_list.locate("ALL",1,0)>0) {
            select_list.setValue("ALL");
            return;
        }

        int ct = select_list.dcount(1);
        EDynArray new_list = new EDynArray(select_list.clone());
        // Each pass reads select_list but deletes from the copy, so removals never shift the items
        // still to be checked.
        for ( int i = ct; i >= 1 ; i--) {
            int x = valid_terr_list.locate(select_list.get(1,i),1,0);
            if (x > 0) {
                // This is a territory
                EDynArray brs = BranchTerritoryList.getConstituentBranches(select_list.get(1,i));
                int new_ct = new_list.dcount(1);
                // Walking backwards keeps the later positions valid while entries are deleted.
                for (int j = new_ct; j >= 1; j--) {
                    if (brs.locate(new_list.get(1,j),0) > 0) {
                        new_list.delete(1,j);
                    }
                }
            }
        }
        select_list.setValue(new_list);
    }
    
	/**
	 * Validates the input field.
	 * This method has responsibility for handling all conditions that
	 * could occur for an input field based on this validation type.
	 * Those conditions are: 
	 * <ul>
	 * <li>Uses the return value of getValidatedValues() to direct how it proceeds</li>
	 * <li>The supplied user text is empty</li>
	 * <li>The text contains invalid data</li>
     * <li>The user has selected "Cancel" in the selection dialog</li>
	 * <li>The text is valid and needs to be processed</li>
	 * </ul>
	 *
	 * @param field - the input field to be validated
	 * @param word - the text to validate
	 * @param help - true to force value selection dialog
	 * @param mode - the validation mode
	 * 
	 * @return the return value from the method is used in the following way:
	 * <ul>
	 * <li>1: failed</li>
	 * <li>2: multi select</li>
	 * <li>0: otherwise</li>
	 * </ul>
	 */
	@Override
	public int validate(InputField field, Object word, boolean help, String mode) {
		boolean invalid_data = false;
		EDynArray result = new EDynArray();
		EDynArray select_list = new EDynArray();
        String old_id = field.getID();
        String old_disp = field.getDisplayString();

		// Help forces the dialog even for valid text, but the text is still parsed so the dialog
		// opens with it preselected.
		if (help) {
			invalid_data = true;
			getValidatedValues(word, result);
		}
		else { // validate data
			invalid_data = !getValidatedValues(word, result); // set true if cannot be completely validated
			
			// Value marks become commas so the text shows as a comma list in the field.
			if (!invalid_data)
				result.set(2, result.get(2).toString().replace('\u00fd',','));
		}

		boolean user_cancel = false;
		// The dialog repeats until a choice is made or the user cancels with no earlier value to
		// keep.
		while (invalid_data && !user_cancel) {

			int return_opt = input_dialog.showDialog(field.getContentPane(), result);
			if (return_opt == 0) {
				select_list.setValue(input_dialog.getSelectedTerritories());
				
				// Branches covered by the chosen territories are gathered first, so a branch
				// picked alongside its territory is not listed twice.
				EDynArray unique_br_list = BranchTerritoryList.getConstituentBranches(new EDynArray(Tools.raise(select_list))); // result is selected terrritories plus valid branches selected in addition
								
				EDynArray temp_br_list = input_dialog.getSelectedBranches();
				int branch_count = temp_br_list.dcount(1);
				for (int i = 1; i <= branch_count; i++) {

					// add the selected branches not already covered by a selected territory
					String curr_item = temp_br_list.get(1,i).toString();
					int position = Tools.locate(curr_item,unique_br_list,0);
					if (position <= 0) {
						select_list.set(1,-1,curr_item);
						unique_br_list.set(-1,curr_item);
					}
				}

				invalid_data = false;
				// check branch list within authorizations if against territories - remove ones that are not valid for user
				EDynArray valid_branches = removeInvalidBranches(unique_br_list);
				String display = select_list.toString().replace('\u00fd',',');
				result.setValue(valid_branches.lower(1).toString()+"\u00fe" + display);
			}
            else if (return_opt == 2) {
				
				// Cancel with no prior value leaves the result empty and fails; otherwise the
				// previous id and display are restored.
				if (old_id.equals("")) {
					invalid_data = true;
                    user_cancel = true;
                    result.setValue("");
				}
				else {
                    result.setValue(old_id+"\u00fe"+old_disp);
					invalid_data = false;
				}
            }
		}

		if (result.toString().equals("")) {
			fireInvalidData(field);
			return 1; 
		}
		else
			fireAllData(field, result);

		// More than one value in attribute 1 is reported as a multi select.
		if (result.dcount(1) > 1)
			return 2; 

		return 0;
	}

	/**
	 * takes the list of valid branches and removes any branches from the 
	 * list if those branches are not authorized for user
	 */

	private EDynArray removeInvalidBranches(EDynArray branch_list) {

		EDynArray valid_branches = new EDynArray();
		// Counts attributes, so the list is expected with one branch per attribute, as made by
		// raise or getConstituentBranches.
		int branch_ct = branch_list.dcount();

        for (int i=1; i <= branch_ct; i++) {
            String branch = branch_list.toString(i);
			if (Tools.locate(branch, valid_branch_list, 1, 0) > 0)
				valid_branches.set(-1, branch);
		}

		return valid_branches;
	}

	/**
	 * Validates the item against the current lists of valid branches and territories
	 * 
	 * @param item - the branch or territory entered by the user
	 * @param selected_list - the valid branches selected so far
	 * 
	 * @return whether the item is a valid branch or not
	 */
	protected boolean validateItem(String item, EDynArray selected_list)
    {
		
		// trim user input because if they put spaces without a branch
		// validation was failing and dialog was not coming up
		item = item.toUpperCase();
		// Trimming lets input of only spaces fall through to the partial match and dialog instead
		// of failing early.
		item = item.trim();
		
        boolean valid = false;
        int matchCount = 0;
        EDynArray matchList = new EDynArray();
        
		int position = Tools.locate(item, valid_branch_list, 1, 0);
		if (position <= 0)
			position = Tools.locate(item, valid_terr_list, 1, 0);
        if (position > 0) {
            valid = true;
        }

		if (!valid) {
            // No exact match, accept a single partial match
			int count = valid_branch_list.dcount(1);
	        for (int i=1; i<=count; i++) {
	            String branch_check = valid_branch_list.get(1,i).toString();
	            
	            // A partial match counts only when exactly one branch contains the text; "1"
	            // matching both "10" and "21" gives no match.
	            if (branch_check.contains(item)) {
	                matchCount++;
	                matchList.set(matchCount, branch_check);
	            }
	        }

	        if (matchCount == 1) {
	            item = matchList.get(1).toString();
	            valid = true;
	        }
	        else if (matchCount == 0) {
				// Territories are searched only when no branch matched at all, so two partial
				// branch matches never fall back to a territory.
				count = valid_terr_list.dcount(1);
				for (int i=1; i<=count; i++) {
					String branch_check = valid_terr_list.get(1,i).toString();

					if (branch_check.contains(item)) {
						matchCount++;
						matchList.set(matchCount, branch_check);
					}
				}

				if (matchCount == 1) {
					item = matchList.get(1).toString();
					valid = true;
				}
			}
            
		}

		if (valid) {

			// add the item only once
			position = Tools.locate(item, selected_list, 1, 0);
			// An item typed twice in a comma list is added only once.
			if (position <= 0)
				selected_list.set(1, -1, item);
		}
		return valid;
	}

    /**
     * A common initialization method for the valid lists. 
     */
	protected void initLists()
    {	
		switch (validation_type) {
			
		case SINGLE_BRANCH:
		case MULTI_ENTRY:
		case ENTITY_PRI:
		case PRODUCT_PRI:
		case SINGLE_ENTRY:
		case EDIT_AUTHORIZED:
			// ignore_auth turns the first argument to -1, so the list is loaded without checking
			// the user's rights.
			valid_branch_list = BranchTerritoryList.getBranchList(ignore_auth?-1:1, -1, true);
			break;

		case STOCK_BRANCH: 
			valid_branch_list = BranchTerritoryList.getBranchList(ignore_auth?-1:1, 1, true);
			break;
		case CONTROLLING_TERR:
			valid_branch_list = new EDynArray();
			break;
		case BR_LIST_PASSED_IN:
			valid_branch_list = branch_list;
	        break;
		case MULTI_STK_NONSTK_WITH_S:
			// Added secondary branch validation to limit returned branches or territories based on passed validation value
			valid_branch_list = BranchTerritoryList.getBranchList(ignore_auth?-1:1, -1, true, 3);
			break;
		case SINGLE_STK_NONSTK_WITH_SOE_OVRD:
			valid_branch_list = BranchTerritoryList.getBranchList(ignore_auth?-1:1, -1, true, -1, 5);
			break;
		case SINGLE_STK_NONSTK_WITH_SOE_OVRD_WITH_ST:
			valid_branch_list = BranchTerritoryList.getBranchList(ignore_auth?-1:1, -1, true, 8, 5);
			break;
		case SINGLE_STK_NONSTK_WITH_POE_OVRD:
			valid_branch_list = BranchTerritoryList.getBranchList(ignore_auth?-1:1, -1, true, -1, 6);
			break;
		case SINGLE_STK_NONSTK_WITH_ST:
			valid_branch_list = BranchTerritoryList.getBranchList(ignore_auth?-1:1, -1, true, 8);
			break;
		case MULTI_STK_NONSTK_WITH_IST:
			valid_branch_list = BranchTerritoryList.getBranchList(ignore_auth?-1:1, -1, true, 9);
			break;
			
		case SINGLE_STK_WITH_T:
			valid_branch_list = BranchTerritoryList.getBranchList(ignore_auth?-1:1, 1, true, 7);
			break;
		case SINGLE_STK_WITH_IST:
			valid_branch_list = BranchTerritoryList.getBranchList(ignore_auth?-1:1, 1, true, 9);
			break;
		case SINGLE_STK_WITH_ST:
			valid_branch_list = BranchTerritoryList.getBranchList(ignore_auth?-1:1, 1, true, 8);
			break;
		case SINGLE_BRANCH_WITH_ALL_OPT:
			valid_branch_list = BranchTerritoryList.getBranchList(ignore_auth?-1:1, -1, true);
			break;
		case SINGLE_STK_NONSTK_WITH_S:
			valid_branch_list = BranchTerritoryList.getBranchList(ignore_auth?-1:1, -1, true, 3); 
			break;
		case SINGLE_STK_NONSTK_WITH_IST:
			valid_branch_list = BranchTerritoryList.getBranchList(ignore_auth?-1:1, -1, true, 9); 
			break;
        case SINGLE_STK_NONSTK_WITH_T:
			valid_branch_list = BranchTerritoryList.getBranchList(ignore_auth?-1:1, -1, true, 7); 
			break;
		case MULTI_STK_WITH_T:
			valid_branch_list = BranchTerritoryList.getBranchList(ignore_auth?-1:1, 1, true, 7);
			break;

		case USER_SALES_AUTHORIZED_SINGLE:
			valid_branch_list = BranchTerritoryList.getBranchList(ignore_auth?-1:1, 1, true, 3);
			break;

		case USER_SI_AUTHORIZED:
			valid_branch_list = BranchTerritoryList.getBranchList(ignore_auth?-1:1, 1, true, 4);
			break;
		case USER_SI_AUTHORIZED_SINGLE:
			valid_branch_list = BranchTerritoryList.getBranchList(ignore_auth?-1:1, 1, true, 4);
			break;

		case USER_INV_AUTHORIZED:
			valid_branch_list = BranchTerritoryList.getBranchList(ignore_auth?-1:1, 1, true, 2);
			break;
		case USER_INV_AUTHORIZED_SINGLE:
			valid_branch_list = BranchTerritoryList.getBranchList(ignore_auth?-1:1, 1, true, 2);
			break;

		case USER_SALES_AUTHORIZED:
			valid_branch_list = BranchTerritoryList.getBranchList(ignore_auth?-1:1, 1, true, 3);
			break;

		default: break;
		}

		switch (validation_type) {
			case BranchValidation.STOCK_BRANCH:
			case SINGLE_BRANCH:
			case USER_SI_AUTHORIZED_SINGLE:
			case USER_INV_AUTHORIZED_SINGLE:
			case USER_SALES_AUTHORIZED_SINGLE:
	        case SINGLE_STK_WITH_IST:
	        case SINGLE_STK_NONSTK_WITH_IST:
	        case SINGLE_STK_WITH_ST:
				valid_terr_list = null;
				break;
			case BranchValidation.MULTI_ENTRY:
				valid_terr_list =  BranchTerritoryList.getTerritoryList(ignore_auth?-1:1, -1, true);
				break;
			case BranchValidation.ENTITY_PRI:
				valid_terr_list =  BranchTerritoryList.getTerritoryList(ignore_auth?-1:2, 0, true);
				break;
			case BranchValidation.PRODUCT_PRI:
				valid_terr_list =  BranchTerritoryList.getTerritoryList(ignore_auth?-1:2, 1, true);
				break;
			case BranchValidation.SINGLE_ENTRY:
				valid_terr_list =  BranchTerritoryList.getTerritoryList(ignore_auth?-1:2, -1, true);
				break;
			case BranchValidation.EDIT_AUTHORIZED:
				// EDIT_AUTHORIZED always uses level 3, whatever ignore_auth says.
				valid_terr_list =  BranchTerritoryList.getTerritoryList(3, 1, true);
				break;
			case BranchValidation.CONTROLLING_TERR:
				valid_terr_list =  BranchTerritoryList.getTerritoryList(ignore_auth?-1:2, 2, true);
				break;
			case BranchValidation.USER_SI_AUTHORIZED:
			case BranchValidation.USER_INV_AUTHORIZED:
			case BranchValidation.USER_SALES_AUTHORIZED:
				valid_terr_list =  BranchTerritoryList.getTerritoryList(ignore_auth?-1:1, -1, true);
				break;
			case BranchValidation.SINGLE_BRANCH_WITH_ALL_OPT:
				valid_terr_list = new EDynArray("ALL");
				break;
			case BranchValidation.MULTI_STK_NONSTK_WITH_S:
	        case BranchValidation.MULTI_STK_WITH_T:
	        case BranchValidation.MULTI_STK_NONSTK_WITH_IST:
	        	valid_terr_list =  BranchTerritoryList.getTerritoryList(ignore_auth?-1:1, -1, true);
				break;
            default:
				break;
		}

	    // Attribute 3 receives the branches of each territory in the same position as its id in
	    // attribute 1.
	    if (valid_terr_list != null) {
			// attribute 3 holds the branches of each territory
			int terr_count = Tools.dcount(valid_terr_list.get(1),'\u00fd');
			for (int i=1;i<=terr_count;i++) {
				String terr_id = valid_terr_list.get(1,i).toString();
				valid_terr_list.set(3,i,Tools.lower(BranchTerritoryList.getTerritoryBranches(terr_id)));
			}
		}
		else 
			valid_terr_list = new EDynArray();

	}

	
}
