/*
 * Tracks the vendor lookup phantom by keeping its run status in attribute 1 of the
 * REBATE.VN.LOOKUP record whose key is the bar ID, which the lookup pane sets to its lookup ID.
 * getHostStatus reads that attribute and updateHostStatus writes it, so the pane and the bar share
 * one flag.
 */
package com.obnedor.reports.eom;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EPhantomProgressBar;
import com.obnedor.Tools;

public class CustomerSalesRebatesVendorLookupProgressBar extends EPhantomProgressBar {
	public CustomerSalesRebatesVendorLookupProgressBar(ContentPane parent){
		super(parent);
	}
	
	public String getProgressBarRootText(){
		return "Checking &1 of &2 Matrix Cells";
	}
	
	protected String getProgressBarSelectionText(){
		return "Selecting Matrix Cells...";
	}
	
	/**
	 * Only "1" means running; a missing record or any other value, including "0" and "2", counts
	 * as stopped.
	 */
	public Status getHostStatus(){
		EDynArray disk_status = Tools.readRecord(LOOKUP_FILE, getBarID(), 1);
		
		if (disk_status == null){
			return Status.STOPPED;
		} else if (disk_status.toString().equals("1")){
			return Status.RUNNING;
		}
		
		return Status.STOPPED;
	}
	
	public void updateHostStatus(Status status){
		String update_value = "";

		// RUNNING writes 1, STOPPED writes 2, and any other status writes 0.
		switch (status) {
		case RUNNING:
			update_value = "1";
			break;
		case STOPPED:
			update_value = "2";
			break;
		default:
			update_value = "0";
			break;
		}
		
		Tools.writeRecord(LOOKUP_FILE, getBarID(), update_value, 1);
	}
	
	public void setLookupID(String lookup_id){
		super.setBarID(lookup_id);
	}
	
	public String getLookupID(){
		return super.getBarID();
	}
	
	private static final String LOOKUP_FILE = "REBATE.VN.LOOKUP";
}
