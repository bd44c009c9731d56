package com.obnedor.orderentry.cut;

import com.obnedor.EDynArray;
import com.obnedor.Tools;

/**
 * This consolidates all of information about Groups and stacks in cut orders
 * and quotes. This class provides static variables perGroup="0" perCut="1"
 * perUnit="2".
 */

public class CutGroupInfo {

	/**
	 * groups, groupNames and groupBranches are parallel: value i in attribute 1 of each describes
	 * the same group.
	 */
	protected EDynArray groups = new EDynArray();// the group records in the
													// order
	protected EDynArray groupNames = new EDynArray();// the group description in
														// the order
	protected EDynArray groupIds = new EDynArray(); // the group subroutine calls
													// it grp
	protected EDynArray lineItemIds = new EDynArray();
	protected EDynArray groupBranches = new EDynArray();
	protected EDynArray groupInfo = new EDynArray(); // this is the concatenated
														// string of group info
	private EDynArray parallelInfo; // from groups info
	private EDynArray stackInfo; // from group info
	protected String defaultGroup = "";

	/**
	 * Codes for pricing per group, per cut or per unit; perIds and perStrings list them in the
	 * same order.
	 */
	public static String perGroup = "0";
	public static String perCut = "1";
	public static String perUnit = "2";
	/**
	* create in a dynamic array the elements as above
	*/
	public static EDynArray perIds = new EDynArray(perGroup+"\u00fd"+perCut+"\u00fd"+perUnit);
	public static EDynArray perStrings = new EDynArray("Group\u00fdCut\u00fdUnit");

	@Override
	public String toString(){
		
		return "Groups ="+groups+" GroupNames ="+groupNames+" groupIds="+groupIds+" lineItemIds="+ lineItemIds+" groupBranches="+ groupBranches+" groupInfo ="+groupInfo+
			" defaultGroup ="+ defaultGroup;
		
		
	}
	
	
	/**
	 * get the branch associate with a group, the default group if empty
	 */
	public String getBranchByGroup(String group) {

		// An empty name falls back to defaultGroup, which may itself be empty.
		if (group.equals("")) {
			group = defaultGroup;

		}
		// pos is 1-based and is used for the branch at the same position; if the group is not
		// found, the result is "".
		int pos = groups.locate(group, 1, 0);
		if (pos > 0)
			return groupBranches.toString(1, pos);
		else
			return "";

	}

	public EDynArray getGroupBranches() {
		return groupBranches;
	}

	public void setGroupBranches(EDynArray groupBranches) {
		this.groupBranches = groupBranches;
	}

	public EDynArray getGroupIds() {
		return groupIds;
	}

	public void setGroupIds(EDynArray groupIds) {
		this.groupIds = groupIds;
	}

	public EDynArray getGroupInfo() {
		return groupInfo;
	}

	public void setGroupInfo(EDynArray groupInfo) {
		this.groupInfo = groupInfo;
		// Derived flags are rebuilt whenever groupInfo is set; setting groups alone does not
		// update them.
		setParallelStackInfo();
	}

	/**
	 * the information Attr4-2 is parallel and attr4-3 = stack get from
	 * groupInfo, set here
	 */
	private void setParallelStackInfo() {

		parallelInfo = new EDynArray();
		stackInfo = new EDynArray();
		boolean isPar;
		boolean isStack;

		// Entry i of groupInfo gives attribute 4, values 2 (parallel) and 3 (stack), for group i,
		// so its order must match groups.
		int cnt = groupInfo.dcount(); // cnt is the length of all info
		for (int i = 1; i <= cnt; i++) { // work through the length
		//load the values in attribute 4 values 2 and 3 to be set as booleans
			isPar = groupInfo.toBoolean(i,4,2);
			isStack = groupInfo.toBoolean(i,4,3);

			parallelInfo.set(i, isPar); // set a boolean for par/nopar
			stackInfo.set(i, isStack); // set the boolean stack
		}
	}

	public EDynArray getGroupNames() {
		return groupNames;
	}

	public void setGroupNames(EDynArray groupNames) {
		this.groupNames = groupNames;
	}

	public EDynArray getGroups() {
		return groups;
	}

	public void setGroups(EDynArray groups) {
		this.groups = groups;
	}

	public EDynArray getLineItemIds() {
		return lineItemIds;
	}

	public void setLineItemIds(EDynArray lineItemIds) {
		this.lineItemIds = lineItemIds;
	}

	public String getDefaultGroup() {
		return defaultGroup;
	}

	public void setDefaultGroup(String defaultGroup) {
		this.defaultGroup = defaultGroup;
	}

	
	/**
	 * whether the group with the given name is parallel
	 * 
	 * @param groupName
	 * @return true if the group is parallel
	 */
	public boolean isParallel(String groupName) {
		// Looks the name up in groupNames; if it is missing, pos is read as-is from parallelInfo.
		int pos = groupNames.raise(1).locate(groupName,1);
		// get the boolean parallel info
		return parallelInfo.toBoolean(pos);
	}

	/**
	 * get the group ids of the stacks if onlyStack, else of the groups that are not stacks
	 * @param onlyStack
	 * @return
	 */
	public EDynArray getGroupsID(boolean onlyStack) {

		EDynArray groupsID = new EDynArray();
		
		// Counts groups but reads stackInfo by the same index, so both must have the same length
		// and order.
		int groupsCt = groups.raise(1).dcount();
		boolean isStack;
		
		for (int i = 1; i <= groupsCt; i++) {
			isStack = stackInfo.toBoolean(i);
			if (isStack) {
				if (onlyStack) {
					groupsID.append(1, groups.get(1,i));
				}
			} else {
				if (!onlyStack) {
					groupsID.append(1,groups.get(1,i));
				}
			}
		}

		return groupsID;
	}
	
	
	/**
	 * get the names of the groups
	 */
	public EDynArray getGroupsNames(boolean onlyStack) {

		EDynArray groupsName = new EDynArray();
		
		int groupsCt = groupNames.raise(1).dcount();
		boolean isStack;
		
		for (int i = 1; i <= groupsCt; i++) {
			isStack = stackInfo.toBoolean(i);
			if (isStack) {
				if (onlyStack) {
					groupsName.append(1, groupNames.get(1,i));
				}
			} else {
				if (!onlyStack) {
					groupsName.append(1,groupNames.get(1,i));
				}
			}
		}

		return groupsName;
	}
	
	/**
	 * get all the groups back as a sorted Edynarray of id and names sorted by name -isstack=F
	 */
	public EDynArray getSortedGroups() {

		EDynArray sorted = new EDynArray();
		EDynArray sortBy = new EDynArray();
		
		String id;
		String name;
		String sort;
		int pos;
		
		int groupsCt = groups.dcount(1);

		for (int i = 1; i <= groupsCt; i++) {
			if (!stackInfo.toBoolean(i)){
				 id = groups.get( 1, i).toString();
				 name = groupNames.get(1,i).toString();
				 
				 
				 sort = name.toUpperCase();
				 // A negative pos means the name was not found, and -pos is its sorted insert
				 // point. A name that is already present is skipped, so groups with the same name
				 // (ignoring case) appear only once.
				 pos = Tools.locate(sort, sortBy, 1, "AL");
				 if (pos<0){
					 // All three arrays are inserted at the same position to keep ids and names
					 // lined up.
					 sortBy.insert(-pos, sort);  //this must be inserted in place of the old list
					 sorted.insert(1, -pos, id);
					 sorted.insert(2, -pos, name);
					 
				 }
				 
				 
				 
			}
			
			
		}
		
		return sorted;
		
	}
	/**
	 * get all the groups back as a sorted Edynarray of id and names sorted by name -isstack=T
	 */
	public EDynArray getSortedStacks() {

		EDynArray sorted = new EDynArray();
		EDynArray sortBy = new EDynArray();
		
		String id;
		String name;
		String sort;
		int pos;
		
		int groupsCt = groups.dcount(1);

		for (int i = 1; i <= groupsCt; i++) {
			if (stackInfo.toBoolean(i)){
				 id = groups.get( 1, i).toString();
				 name = groupNames.get(1,i).toString();
				 
				 
				 sort = name.toUpperCase();
				 pos = Tools.locate(sort, sortBy, 1, "AL");
				 // Same sort as getSortedGroups but keeps only stacks; a repeated name (ignoring
				 // case) is dropped.
				 if (pos<0){
					 sortBy.insert(-pos, sort);  //this must be inserted in place of the old list
					 sorted.insert(1, -pos, id);
					 sorted.insert(2, -pos, name);
					 
				 }
				 
				 
				 
			}
			
			
		}
		
		return sorted;
		
	}


	
	
}
