package com.obnedor.reports.source.maintenance.ui;

/**
 * Holds a tracker id and a reason for change. Both start as empty strings, never null, through the
 * constructor.
 */
public class TrackerInfo {
	
	protected String trackerID = "";
	protected String reasonForChange = "";
	
	/**
	 * @return the trackerID
	 */
	public String getTrackerID() {
		return trackerID;
	}
	/**
	 * @param trackerID the trackerID to set
	 */
	public void setTrackerID(String trackerID) {
		this.trackerID = trackerID;
	}
	/**
	 * @return the reasonForChange
	 */
	public String getReasonForChange() {
		return reasonForChange;
	}
	/**
	 * @param reasonForChange the reasonForChange to set
	 */
	public void setReasonForChange(String reasonForChange) {
		this.reasonForChange = reasonForChange;
	}
	
	/**
	 * Set means a tracker id has been entered. The reason alone does not count.
	 */
	public boolean isSet()
	{
		return !trackerID.equals("");
	}
}
