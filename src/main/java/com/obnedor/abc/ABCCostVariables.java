package com.obnedor.abc;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.table.MenuTableDialog;

/**
 * Description: Select the ABC Cost Parameter from a given menu list
 */
public class ABCCostVariables {

	/**
	 * ABCCostVariables Constructor, Protected from generation
	 *
	 */
	protected ABCCostVariables() {
	}

	/**
	 * Displays the Cost Selection Menu and the user may slect a particular that may be a system default or a branch specific
	 * It will return a DynArray containinc the 'variable' <DynArray{1}, the 'var desc' <DynArray{2}> and the 'displayed menu value' <DynArray{3}>
	 *
	 * @param parent
	 * @param brs
	 *
	 * @return DynArray as described in above
	 */
	public static EDynArray getCostVar(ContentPane parent, EDynArray brs) {
		EDynArray items = new EDynArray();

		//DynArray For SystemDefault
		items.set(1, 1, "Calc. - 12 Mo.");
		items.set(1, 2, "Calc. - 12 Mo. (Last)");
		items.set(1, 3, "Calc. - YTD");
		items.set(1, 4, "Calc. - YTD (Last)");
		items.set(1, 5, "Estimated");

		items.set(2, 1, "10");
		items.set(2, 2, "10");
		items.set(2, 3, "10");
		items.set(2, 4, "10");
		items.set(2, 5, "6");

		items.set(3, 1, "1");
		items.set(3, 2, "2");
		items.set(3, 3, "3");
		items.set(3, 4, "4");
		items.set(3, 5, "1");

		//Branch Selected, insertBranch Specific values
		EDynArray br_items = new EDynArray();

		br_items.set(1, 1, "13");
		br_items.set(1, 2, "13");
		br_items.set(1, 3, "13");
		br_items.set(1, 4, "13");
		br_items.set(1, 5, "12");

		String header = "Global ";

		//Determine if system default or branch specific should be used as the menu
		if (brs.dcount(1) == 1) {
			header = "Branch ";
			items.set(2, br_items);
		}

		header += "ABC Cost Selection";

		EDynArray result = new EDynArray();
		EDynArray temp = new EDynArray(items.get(1));
		// Pads only the displayed first entry with spaces; the IDs passed separately keep the
		// plain text, so lookups still match.
		temp.set(1, 1, items.get(1, 1).toString() + "                                     ");
		MenuTableDialog dialog = new MenuTableDialog(parent, header, temp,
				items.get(1));

		dialog.showDialog();
		String s = dialog.getSelectedID();

		if (s != null && !s.equals("")) {
			int pos = Tools.locate(s, items, 1,
					0);

			// The selected text is found by its position in row 1, and that position picks the
			// matching variable and description code.
			if (pos > 0) {
				result.set(1, items.get(
						2,
						pos));
				result.set(2, items.get(
						3,
						pos));
				result.set(3, s);
			}
		}

		return result;
	}

}
