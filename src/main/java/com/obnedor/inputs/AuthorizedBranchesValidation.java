package com.obnedor.inputs;

import com.obnedor.BranchTerritoryList;
import com.obnedor.EDynArray;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;

import javax.swing.ImageIcon;

public class AuthorizedBranchesValidation extends Validation {

	// c'tors
	public AuthorizedBranchesValidation() {
		super("xachgsahd", null);
	}
	
	// c'tor with an order mode and a stock-branches-only flag
	public AuthorizedBranchesValidation(String mode, boolean stock_only) {
		super("AuthorizationBranches", "");
		order_mode = mode;
		this.stock_only = stock_only;
	}
	
	public int validate(InputField field, Object word, boolean help, String mode) {
		// Sales mode, order mode "S", can extend the authorized list with extra branches from the
		// user's flags.
		boolean sales_mode = (order_mode != null && order_mode.equals("S")); 
		
		EDynArray auth_brs = UserInformation.getField(Initials.AUTH_BRANCHES).raise(1);
		String home_terr = UserInformation.getField(Initials.HOME_TERRITORY).toString(1, 1);
		EDynArray terr_branches = Tools.readRecord("TERRITORY", home_terr, 2);
		if (terr_branches == null)
			terr_branches = new EDynArray();
		
		// for SOE we may need to add branches from the addl flags
		if (sales_mode) {
			EDynArray tst = Tools.readControlRecord("SHIP.FROM.TACCESS");
			if (tst == null)
				tst = new EDynArray();
			boolean ship_from_t = tst.toBoolean(1);
			tst = Tools.readControlRecord("SOE.LIMIT.BR.AUTH.TERR");
			if (tst == null)
				tst = new EDynArray();
			boolean br_limit = tst.toBoolean(1);
			// When branch authority is limited by control record, the territory branches are
			// cleared and only authorized branches count.
			if (br_limit)
				terr_branches.setValue("");
			
			EDynArray addl_brs = UserInformation.getField(Initials.AUTH_FLAGS).raise(1);
			int addl_ct = addl_brs.dcount();
			for (int i = 1; i <= addl_ct; i++) {
				String addl_br = addl_brs.toString(i, 1);
				String addl_stat = addl_brs.toString(i, 2);
				// Status "S" always adds the branch; "T" adds it only when ship-from territory
				// access is on.
				if (addl_stat.equals("S") || ( ship_from_t && addl_stat.equals("T") )) {
					int pos = Tools.locate(addl_br, auth_brs, 1, "AR");
					// A negative locate result is taken as the sorted insert position, so the list
					// stays ascending without duplicates.
					if (pos < 0)
						auth_brs.insert(-pos, addl_br);
				}
			}
		}
		
		// The separator is added only when territory branches exist, so an empty list never starts
		// with an empty value.
		if (!(terr_branches.toString().equals(""))) {
			String s = terr_branches.toString();
			terr_branches.setValue(s + "\u00fd");
		}
		
		String ss = terr_branches.toString();
		terr_branches.setValue(ss + auth_brs.lower(1).toString());
		
		terr_branches = Tools.removeDuplicates(terr_branches, 1);
		
		// look up this branch in the list
		int br_pos = Tools.locate(word, terr_branches, 1, 0);
		// A match is accepted only without help and, in stock-only mode, only if it is a stock
		// branch; otherwise the choice list is sent and 2 returned.
		if ((br_pos > 0) && !help && ((stock_only && BranchTerritoryList.isStockBranch(word)) || !stock_only)) {
			// it is an accepted value; fire the event and return
			fireAllData(field, word, word);
			return 0;
		}
		
		// not found...fire the list of choices in the second parm
		// we have to convert the list; only include ids in the list stored in some cases
		EDynArray all_brs = new EDynArray();
		int br_ct = terr_branches.dcount(1);
		for (int i = 1; i <= br_ct; i++) {
			String chk_br = terr_branches.toString(1, i);
			if ( (stock_only && BranchTerritoryList.isStockBranch(chk_br)) || !stock_only)
				// we can include this value for the list
				all_brs.set(1, -1, chk_br);
		}
		EDynArray all_data = Tools.convertIDS(all_brs, "TTERRITORY;X;3;3");
		
		// go through the list to create something nicer for the table
		int all_ct = all_data.dcount(1);
		EDynArray tbl_data = new EDynArray();
		for (int i = 1; i <= all_ct; i++) {
			// Each row reads as ID, space, dash, two spaces, then name, for example "100 -  MAIN".
			String name = all_data.toString(1, i) + " -  " + all_data.toString(2, i);
			tbl_data.set(1, i, name);
		}
		
		// send the result back
		fireAllData(field, all_data.get(1), all_data.get(1), tbl_data);
		
		return 2;
	}

	public ImageIcon getPrimaryButtonIcon() {
		ImageIcon icon = ImageLoader.getImageIcon("Branch.gif");
		return icon;
	}

	public void setOrderMode(String s) {
		order_mode = s;
	}
	
	private String order_mode;
	private boolean stock_only;
}
