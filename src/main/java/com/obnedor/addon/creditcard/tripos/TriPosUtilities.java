package com.obnedor.addon.creditcard.tripos;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.files.FieldKey;
import com.obnedor.files.Territory;
import com.intuit.dms.framework.logging.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Class that provides common TriPOS services like to obtain data from Mapper, etc...
 *
 */
public class TriPosUtilities {
    
    /**
     * This logger is shared by every static helper here. It is public and non-final, so anything
     * in the process can replace it.
     */
    public static Logger LOGGER = Logger.getLogger(TriPosUtilities.class.getName());
    
    /**
     * To obtain the local Workstation name.
     *
     * Seq#1:  Workstation Name
     * Seq#2:  Workstation Address.
     *
     * @return DynArray with the WorkStation info gotten from the system.
     */
    public static EDynArray getWorkStationInfo(){        
        // On UnknownHostException the array is returned empty. Callers then read blank values for
        // the name (position 1) and address (position 2).
        EDynArray data = new EDynArray();
        try {
            final InetAddress localHost = InetAddress.getLocalHost();
            data.set(1, localHost.getHostName());
            data.set(2, localHost.getHostAddress());
        } catch (UnknownHostException e) {
            LOGGER.error("Error trying to obtain the WorkStation Name." + e);
        }

        return data;
    }
    
    /**
     * To obtain the TriPOS Version Info.
     *
     * @return TriPOS Version Data info.
     */
    public static EDynArray getTriPosVersionData(){
        //Workstation Information info.
        EDynArray ws = getWorkStationInfo();
        
        EDynArray data = new EDynArray(); 
        // The name and address go into attribute 1, values 1 and 2, which is the layout passed to
        // the subroutine as argument 0.
        data.set(1, 1, ws.get(1));
        data.set(1, 2, ws.get(2));
        
        //Call subroutine.
        try {
            // Argument 0 is sent and overwritten with the result. Argument 2 carries an error
            // message, and an empty one means success.
            final EclipseSubroutine subr = new EclipseSubroutine("TRIPOS.VR.DATA", 3);        
            subr.setArg(0, data);
            subr.call();    
            
            // The result replaces the request. If the call throws, the request array with the
            // workstation info is returned instead.
            data = new EDynArray(subr.getArg(0).toString());
            final String errorMsg = subr.getArg(2).toString();
            if(!errorMsg.isEmpty()){
                LOGGER.error(errorMsg);
            }
        } catch (Exception e) {
            final String errorMsg = "Error encountered while calling TRIPOS.VR.DATA.";
            LOGGER.error(errorMsg, e);
        }
        
        return data;
    }
    
    /**
     * To obtain the entire mapper setup of TriPOS.
     * 
     *
     * @return DynArray with setup of the triPOS.
     */
    public static EDynArray getTriPOSData(){
        
        //Workstation Information info.
        EDynArray ws = getWorkStationInfo();
        
        EDynArray data = new EDynArray(); 
        // If errorMsg is set, it is only logged, never returned. Callers only see whatever data is
        // in the array.
        String errorMsg = "";
        data.set(1, 1, ws.get(1));
        data.set(1, 2, ws.get(2));
        
        //Call subroutine.
        try {
            // This has the same argument layout as TRIPOS.VR.DATA, but the subroutine is declared
            // with 4 arguments.
            final EclipseSubroutine subr = new EclipseSubroutine("TRIPOS.MAINT", 4);        
            subr.setArg(0, data);
            subr.call();    
            
            data = new EDynArray(subr.getArg(0).toString());
            errorMsg = subr.getArg(2).toString();
            if(!errorMsg.isEmpty()){
                LOGGER.error(errorMsg);
            }
        } catch (Exception e) {
            errorMsg = "Error encountered while calling TRIPOS.MAINT.";
            LOGGER.error(errorMsg, e);
        }
        
        return data;
    }
    
    /**
     * To obtain data for the current local instance of Solar using the TriPOS Solar instance info.
     * @param computerName workstation name to look up, or null to use the local workstation
     *
     * @return The Dynarray with the info for the current instance of Solar.
     */
    public static EDynArray getSolarInstanceTriPOSData(String computerName){

        String wrkStationName = "";

        // Passing null looks up this machine's host name. An empty host name, as when the lookup
        // fails, would only match an entry whose machine field is also empty.
        if(computerName == null){
            final EDynArray ws = getWorkStationInfo();                        
            wrkStationName = ws.get(1).toString(); 
        } else {
            wrkStationName = computerName;
        }

        EDynArray data = getTriPOSData();
        final EDynArray tmp = new EDynArray(data.toString());
        // count is the number of attribute-mark-separated entries. The loop runs to i <= count, so
        // every entry, the last included, is compared.
        final int count = Tools.dcount(tmp, '\u00fe');
        for (int i = 1; i <= count; i++) {
            String machine = tmp.get(i, 1).toString();
            // Entry field 1 holds "machine~..." text, and only the part before the first "~" is
            // compared. For example, "POS1~x" compares as "POS1".
            machine = Tools.field(machine, "~", 1);
            if (wrkStationName.equals(machine)){
                data = tmp.get(i);
                break;
            }
        }
        // raise() is applied whether or not a match was found. With no match, the whole mapper
        // result is raised instead of a single entry.
        data = new EDynArray(Tools.raise(data));
        return data;
    } 

    /**
     * Retrieves Addl Credit Card Information (if it exists).
     *
     * @param branch branch whose territory setup is read
     * @return The Dynarray with the Addl Info.
     */
    public static EDynArray getAddlCreditCardInformation(String branch){
        EDynArray elementData = new EDynArray();
        EDynArray addl_data = new EDynArray();
        EDynArray terr = new EDynArray();
        EDynArray data = new EDynArray();
        String errorMsg = "";
        try {
            final EclipseSubroutine subr = new EclipseSubroutine("BRANCH.MAINT.GET.DATA", 3);        
            subr.setArg(0, branch);
            subr.call();            
            // Argument 1 of BRANCH.MAINT.GET.DATA holds the branch's territory record, which the
            // Territory object wraps.
            terr.setValue(subr.getArg(1));
            
            //Single Territory class object created for the current branch...
            Territory territory = new Territory(branch, terr);
            
            //Now that we have the territory object, we can parse it to obtain the processor info.
            int pos = 0;
            // The count comes from the PROCESSOR field's values, and the loop reads field 6 by
            // value index. Both assume fields 6 to 10 are parallel, one value per processor.
            int tot_ct = Tools.dcount(territory.getField(Territory.PROCESSOR),'\u00fd');
            
            for (int i = 1; i <= tot_ct; i++) {
                if (Tools.trim(territory.getField(FieldKey.getFieldKey(6, i))).equals("")) {
                    //No element processor found...
                } else if(territory.getField(FieldKey.getFieldKey(6, i)).toString().matches("ELEMENT")){
                    elementData.set(1, 1, territory.getField(FieldKey.getFieldKey(6, i)));
                    elementData.set(1, 2, territory.getField(FieldKey.getFieldKey(7, i)));
                    elementData.set(1, 3, territory.getField(FieldKey.getFieldKey(8, i)));
                    elementData.set(1, 4, territory.getField(FieldKey.getFieldKey(9, i)));
                    pos = i;
                    break;
                }
            }

            //If Element is not found...
            if(elementData.toString().isEmpty()){
                errorMsg = "No Element Processor is available for the selected branch."
                        + "\nUse Branch Maintenance>Credit Card Setup to assign the Additional Credit Card Information.";
                data.set(1, errorMsg);
                return data;
            }

            FieldKey addl_field = FieldKey.getFieldKey(10, pos);
            // Field 10 at the Element processor's index holds the additional info, stored lowered
            // by one level, and raise(1) restores it for the get(1) below.
            addl_data = new EDynArray(territory.getField(addl_field)).raise(1);

            if(addl_data.toString().isEmpty()){
                errorMsg = "There is no additional information for Element Processor in payment branch.";
                data.set(1, errorMsg);
                return data;
            }

            //Addl Element Information for the specific branch...
            data.set(2, new EDynArray (addl_data.get(1).toString()));

        } catch (Exception e) {
            // Exceptions are reported the same way as the not-found cases, through attribute 1 of
            // the returned array, and are also logged.
            errorMsg = "Error encountered while calling BRANCH.MAINT.GET.DATA.";
            data.set(1, errorMsg);
            LOGGER.error(errorMsg, e);
        }
        return data;
    } 
}
