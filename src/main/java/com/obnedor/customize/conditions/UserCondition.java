/*
 * Passes when the session's user ID is one of a fixed list read from an EDynArray, one user per
 * attribute. The constructor drops duplicates and keeps first-seen order.
 */
package com.obnedor.customize.conditions;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSession;
import com.obnedor.customize.EclipseCustomizableComponent;

import java.util.Vector;

public class UserCondition extends AbstractCondition {
	
	private Vector<String> userList = new Vector<String>();
	
	public UserCondition(EDynArray users) {
		for(int attb = 1; attb <= users.dcount(); attb++)	{
			String user_id = users.toString(attb);
			if(!userList.contains(user_id))	{
				userList.add(user_id);
			}
		}
	}

	@Override
	public boolean isConditionTrue(EclipseCustomizableComponent component) {
		return userList.contains(EclipseSession.getUserID());
	}

	@Override
	public String getConditionText() {
		String users = "";
		for(String user : userList)	{
			if(!users.isEmpty())	{
				users += ", ";
			}
			users += user;
		}
		// An empty list returns a warning text, and isConditionTrue never passes for it.
		if(users.isEmpty())	{
			return "No users specified!";
		}
		return "The following user(s): " + users;
	}

}
