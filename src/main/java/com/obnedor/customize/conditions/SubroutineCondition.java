/*
 * Evaluates a component by calling a named Pick subroutine with the active IDs of the component's
 * content pane, and reads the answer as a boolean. The constructor picks the call shape once, by
 * testing the subroutine against two Tools.isValidatePickSubroutine variants. Each evaluation then
 * rebuilds the ID data through refreshActiveIDs before switching on that shape.
 */
package com.obnedor.customize.conditions;

import com.obnedor.ActiveIDList;
import com.obnedor.ContentPane;
import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.customize.EclipseCustomizableComponent;

public class SubroutineCondition extends AbstractCondition {
	
	private String subroutine = "";
	private String active_id = "";
	private EDynArray active_ids = new EDynArray();
	private CallTypes callType = CallTypes.NONE;
	
	public enum CallTypes {
		NONE,
		ACTIVE_ID,
		ALL_IDS
	}
	
	/**
	 * Only the first attribute of the parameters names the subroutine; an empty name leaves
	 * callType NONE and makes every evaluation false.
	 */
	public SubroutineCondition(EDynArray subroutineParams) {
		subroutine = subroutineParams.toString(1);
		if (subroutine.isEmpty()) {
			return;
		}
		if (Tools.isValidatePickSubroutine(subroutine, null, 1)) {
			callType = CallTypes.ACTIVE_ID;
		} else if (Tools.isValidatePickSubroutine(subroutine, null, 2)) {
			callType = CallTypes.ALL_IDS;
		} else {
			callType = CallTypes.NONE;
			return;
		}
	}

	@Override
	public boolean isConditionTrue(EclipseCustomizableComponent component) {
		if (subroutine.isEmpty()) {
			return false;
		}
		refreshActiveIDs(component);
		String result = "";
		try {
			switch (callType) {
			case ACTIVE_ID:
				if (active_id.isEmpty()) {
					return false;
				}
				// ACTIVE_ID goes through a fixed wrapper subroutine with three arguments: the
				// target name, the active ID, and a slot that is read back as the result.
				EclipseSubroutine subr = new EclipseSubroutine("SOLAR.CALL.UD.MENU.SUBR", 3);
				subr.setArg(0, subroutine);
				subr.setArg(1, active_id);
				subr.call();
				result = subr.getArg(2);
				break;
			case ALL_IDS:
				// ALL_IDS calls the target directly, with the collected ID pairs in argument 0 and
				// its answer read from argument 1.
				subr = new EclipseSubroutine(subroutine, 2);
				subr.setArg(0, active_ids);
				subr.call();
				result = subr.getArg(1);
				break;
			default:
				break;
			}
			return Tools.uniBoolean(result);
		} catch(SessionException se) {
			return false;
		}
	}
	
	/**
	 * Both ID fields are cleared first, so values from an earlier component never reach the call,
	 * even when no pane is found.
	 */
	private void refreshActiveIDs(EclipseCustomizableComponent component) {
		active_ids = new EDynArray();
		active_id = "";
		if(component != null && component instanceof EComponent && !subroutine.isEmpty())	{
			EDynArray idList = ActiveIDList.getValidIDList();
			ContentPane parent = ((EComponent)component).getContentPane();
			if(parent == null)	{
				return;
			}
			
			ActiveIDList activeIDs = parent.getActiveIDs();
			int idSize = idList.dcount(1);
			for(int idx = 1; idx <= idSize; idx++)	{
				String id = idList.toString(1, idx);
				String value = activeIDs.get(id);
				if(value != null && !value.trim().isEmpty()) {
					if (callType == CallTypes.ALL_IDS) {
						active_ids.append(id + "\u00fd" + value);
					} else if (callType == CallTypes.ACTIVE_ID && id.equals("ACTIVE_ID")) {
						active_id = value;
						return; //There should only ever be one active id, so return if found.
					}
				}
			}
		}
	}

	@Override
	public String getConditionText() {
		return "The call to the Pick BASIC routine \"" + subroutine + "\" returns TRUE.";
	}

}
