/*
 * Holds cut data for order lines: a group ID, a list of group IDs, a parent-cut flag and parent
 * line IDs, with plain getters and setters.
 */
package com.obnedor.orderentry;

import com.obnedor.EDynArray;

/**
 * A data storage class for cut info.
 *
 */
public class CutInfo {
	
	//group id and parent ldid values
	protected String groupId = "";
	/**
	 * Getters return these arrays themselves, so edits made by a caller change this object's
	 * state.
	 */
	protected EDynArray groupIds = new EDynArray();
	protected boolean parCut = false;
	protected EDynArray parLdids = new EDynArray();
	
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public EDynArray getGroupIds() {
		return groupIds;
	}
	public void setGroupIds(EDynArray groupIds) {
		this.groupIds = groupIds;
	}
	public boolean isParCut() {
		return parCut;
	}
	public void setParCut(boolean parCut) {
		this.parCut = parCut;
	}
	public EDynArray getParLdids() {
		return parLdids;
	}
	public void setParLdids(EDynArray parLdids) {
		this.parLdids = parLdids;
	}
	
	
	
}
