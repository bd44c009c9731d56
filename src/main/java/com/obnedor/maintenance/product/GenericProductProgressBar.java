/*
 * Drives a progress bar for checking products and keeps a host run status in attribute 1 of a
 * record keyed by the bar ID. The record lives in the file named by fileID, or in CONTROL when no
 * file ID was set. updateHostStatus writes 1, 2 or 0, and getHostStatus reads that code back.
 */
package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EPhantomProgressBar;
import com.obnedor.Tools;

public class GenericProductProgressBar extends EPhantomProgressBar {
	
	public GenericProductProgressBar(ContentPane parent){
		super(parent);
	}
	
	public String getProgressBarRootText(){
		return "Checking &1 of &2 Products";
	}
	
	protected String getProgressBarSelectionText(){
		return "Selecting Products...";
	}
	
	public Status getHostStatus(){
		
		EDynArray disk_status = Tools.readRecord(getFileID(), getBarID(), 1);
		
		if(disk_status == null || disk_status.equals(""))
			return Status.STOPPED;
		
		// Only a stored "1" reads as RUNNING, so a written "2" and a written "0" both come back as
		// STOPPED.
		if(disk_status.toString(1).equals("1"))
			return Status.RUNNING;
		else
			return Status.STOPPED;
		
	}
	
	/* ---- Interface Methods ---- */
	public void updateHostStatus(Status status){
		
		String update_value = ""; //1=RUNNING,2=STOPPED,0=any other status
		
		switch(status){
		case RUNNING :
			update_value = "1";
			break;
		case STOPPED :
			update_value = "2";
			break;
		default :
			update_value = "0";
		}
		
		Tools.writeRecord(getFileID(), getBarID(), update_value, 1);
	}
	
	public void setFileID(String file_id){
		fileID = file_id;
	}
	
	public void setLookupID(String lookup_id){
		super.setBarID(lookup_id);
	}
	
	public String getLookupID(){
		return super.getBarID();
	}
	
	public String getFileID(){
		
		String progressFile = "CONTROL"; //default
		
		// An empty fileID falls back to CONTROL, so setFileID("") restores the default file.
		if(!fileID.equals("")){
			progressFile = fileID;
		}
		
		return progressFile;
	}
	
	/* ---- Global Values ---- */
	public String fileID = "";
}
