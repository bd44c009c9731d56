package com.obnedor.maintenance.pricing;

import com.obnedor.EDynArray;
import com.intuit.dms.framework.unitools.net.UvSubroutineListener;

/**
 * This class is used as a UvSubroutineListener. It collects the 
 * matrix data passed back from Unidata into table, additional and 
 * core data arrays, chosen by the ID in the first attribute of 
 * each message.
 */
public class MatrixDataListener implements UvSubroutineListener
{
	private EDynArray tableData, addlData, coreData;
	
	public MatrixDataListener()
	{
		tableData = new EDynArray();
		addlData = new EDynArray();
		coreData = new EDynArray();
	}
	
	public EDynArray getTableData() { return(tableData); }
	public EDynArray getAdditionalData() { return(addlData); }
	public EDynArray getCoreData() { return(coreData); }
	
	/**
	 * The first attribute picks the target array and is removed. The last attribute is also
	 * dropped before storing. Each message is inserted at attribute 1, so later messages end up
	 * ahead of earlier ones. Unknown ids are ignored. Returning null sends no reply.
	 */
	public String onMessage(String message)
	{
		EDynArray dataIn = new EDynArray(message);
		
		String dataID = dataIn.remove(1).toString();
		dataIn.remove(dataIn.dcount());  // Drop the last attribute of the message
		
		if(dataID.equals("MX.DATA")) {
			tableData.insert(1,dataIn);
		}
		else if(dataID.equals("MX.ADDL")) {
			addlData.insert(1,dataIn);
		}
		else if(dataID.equals("MX.CORE")) {
			coreData.insert(1,dataIn);
		}
		
		return(null);
	}
}
