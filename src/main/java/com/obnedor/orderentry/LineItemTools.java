package com.obnedor.orderentry;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;

public class LineItemTools {

	/**
	 * Private constructor.
	 */
	private LineItemTools() {
	}

	/**
	 * Retrieves the cut info from a line item.
	 * 
	 * @param ld a line item object
	 * @param led the line item's ledger
	 * @return the cut info object
	 */
	public static CutInfo getCutInfo(LedgerDetail ld, Ledger led) {
		CutInfo info = new CutInfo();
		//get the first line's group id, if not empty it will be cut
		if (led.getID().startsWith("S")) {
			// The group id is the third value of field 118 in the line record; an empty value
			// means the line is not cut.
			info.setGroupId(ld.getLDArray().get(118, 3).toString());

			//read the group codes
			info.getGroupIds().setValue(led.getValue().get(140, 2).raise(1));

			int ct = info.getGroupIds().dcount(1);
			//find the group
			for (int i = 1; i <= ct; i++) {
				// Group entries are compared on the second "~" part of their first subvalue.
				if (Tools.field(info.getGroupIds().toString(1, i, 1), "~", 2).equals(info.getGroupId())) {
					//check if parallel cut flag is set
					EDynArray parCheck = info.getGroupIds().get(1, i, 4).raise(2);
					// The position of "parallel" in the flag names picks the matching flag in the
					// seventh subvalue, so both lists must share order.
					int pos = Tools.locate("parallel", parCheck.toString(), 1, 0);
					if (pos > 0) {

						EDynArray pcheck = info.getGroupIds().get(1, i, 7).raise(2);
						if (pcheck.toBoolean(1, pos)) {
							info.setParCut(true);
							info.setParLdids(info.getGroupIds().get(1, i, 3).raise(2));
						}
					}

				}

			}

		}
		return info;
	}

	public static ItemWorkStat getWorkStat(String tagOid) {
		String wrkStat = "";
		//get the record
		EDynArray rec = Tools.readRecord("LEDGER", tagOid);
		// A missing record yields a default status.
		if (rec == null)
			return new ItemWorkStat();
		//get the cut item statuses
		EDynArray cutStat = rec.get(140);
		boolean allOpen = true;
		// Only CUT or PCUT records look at work order steps; others keep allOpen true and an empty
		// status.
		if (cutStat.equals("CUT") || cutStat.equals("PCUT")) {
			//must analyze the woe steps
			EDynArray woeStats = rec.get(6);
			int stepCount = woeStats.dcount(1);
			for (int i = 1; i <= stepCount; i++) {
				// Any step other than X or O makes the item partial, status "P"; all X or O gives
				// "O".
				if (!woeStats.toString(1, i).equals("X")
					&& !woeStats.toString(1, i).equals("O")) {
					allOpen = false;
					break;
				}
			}
			wrkStat = "P";
			//determine if partial or open
			if (allOpen)
				wrkStat = "O";
		}

		return new ItemWorkStat(allOpen, wrkStat, tagOid);
	}

}
