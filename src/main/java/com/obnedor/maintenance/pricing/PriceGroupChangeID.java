/*
 * Collects a current price group ID and a new ID, then checks the new one in runReportAllowed
 * before the report framework runs the PGROUP.PH.CHANGE.ID routine. runReportAllowed rejects the
 * words ALL and NEW, quotes, and any ID already found in PRICE-GRP. getParameterList passes the
 * two IDs to that routine in that order. Printing is turned off.
 */
package com.obnedor.maintenance.pricing;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

/**
 *  Report pane that changes a buy/sell price group ID to a new, unused ID.
 */
public class PriceGroupChangeID extends AbstractReportPane {

	private InputField currentGroupID;
	private InputField newGroupID;
	
	  private static final long serialVersionUID = 14736631664189L;

	  public boolean hasPrintAbility()
	  {
	   return false;
	  }


	protected void buildComponents() {
		currentGroupID = new InputField("CurrentGroupID", new Validation("PRICE-GRP,1,New", "MCU"), 20, false);
		currentGroupID.setPreferredWidth(20);
		newGroupID = new InputField("NewGroupID", new Validation("", "MCU"), 20, false);
		newGroupID.setPreferredWidth(20);

		InputPanel panel = new InputPanel();
		panel.add("Current Group ID", currentGroupID);
		panel.add("New Group ID", newGroupID);
		setLayout(new BorderLayout());
		add(panel);
	}


	protected boolean runReportAllowed() {
	  String id = newGroupID.getID();
	  // Focus moves to the new ID field first, so after any error message the user is placed where
	  // the fix is needed.
	  newGroupID.requestFocus();

	  // Comparison is exact, so only these exact spellings are rejected as reserved.
	  if (id.equals("ALL")||id.equals("NEW"))
	  {
	   showErrorMsg(id + " is not a valid ID.");
	   return false;
	  }

	  // A double or single quote anywhere in the ID rejects it.
	  if (((id.indexOf('"') >= 0) ||
		   (id.indexOf("\'") >= 0)))
	  {
	   showErrorMsg("Quotes are not allowed.");
	   return false;
	  }

	  // Any record found under the new ID means the name is already taken.
	  EDynArray tst = Tools.readRecord("PRICE-GRP",id);
	  if ((tst != null))
	  {
	   showErrorMsg("A group already exists with this name.");
	   return false;
	  }

	  return true;
	}


	protected String getPhantomRoutine() {
		return "PGROUP.PH.CHANGE.ID";
	}

	protected String getReportTitle() {
		return "Change Buy/Sell Group ID";
	}


	protected EDynArray getParameterList() {
		EDynArray params = new EDynArray();
		// Position 1 carries the current ID and position 2 the new ID.
		params.set(1, currentGroupID.getID());
		params.set(2, newGroupID.getID());	
		return params;
	}
	
	private void showErrorMsg(String msg) {
	   EclipseOptionPane.showErrorMessage("reportError", this, msg, "Error");
	}


}
