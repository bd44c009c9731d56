package com.obnedor.files;

import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

/**
 * Class should never be instantiated - use static functions only.
 **/
public class UET 
{
    /**
     * Only the static members are meant to be used.
     */
    protected UET() { /* do nothing */ }

    /**
     * Auto-logs a UET based on branch and group code.
     * @param group_code		the code of the reason for the unquality event.
     * @param branch			the branch.
     */
    public static void uetAutoLog(ContentPane parent, String group_code, String branch)
    {
		// Group code and branch are joined with a value mark into one group code string.
		uetAutoLog(parent, group_code + "\u00fd" + branch);
    }

    /**
     * Auto-logs a UET based on branch and group code.
     * @param group_code		the code of the reason for the unquality event.
     */
    public static void uetAutoLog(ContentPane parent, String group_code)
    {
		uetAutoLog(parent, group_code, "", "", ""); 
    }

    /**
     * Auto-logs a UET for an order from the given UET data.
     * @param oid				the order id.
     * @param uet_data			group code, additional attributes and additional data.
     */
    public static void logProcessOrderUET(ContentPane parent, 
										  String oid, 
										  EDynArray uet_data)
    {
		if (uet_data == null)
		    return;
	
		if (uet_data.toString().equals(""))
		    return;
    
		// Attributes and data are passed only when both the first attribute and the group code are
		// present. Without a group code, nothing is logged.
		if (!uet_data.get(2, 1).toString().equals("") && !uet_data.get(1, 1).toString().equals(""))
		{
		    uetAutoLog(parent, uet_data.get(1, 1).toString(), oid, uet_data.get(2), uet_data.get(3));
		}
		else if (!uet_data.get(1, 1).toString().equals(""))
		{
		    uetAutoLog(parent, uet_data.get(1, 1).toString(), oid, "", "");
		}
    }   
    
    /**
     * Auto-logs a UET based on group code, additional attributes, and additional data.
     * @param group_code		the code of the reason for the unquality event.
     * @param addl_attb			additional attributes.
     * @param addl_data			additional data.
     */
    public static void uetAutoLog(ContentPane parent, 
								  String group_code, 
								  Object addl_attb, 
								  Object addl_data)
    {
		uetAutoLog(parent, group_code, "", addl_attb, addl_data); 
    }
   
    /**
     * Auto-logs a UET based on branch and group code.
     * @param group_code		the code of the reason for the unquality event.
     * @param oid				the order id.
     * @param branch			the branch.
     */
    public static void uetAutoLog(ContentPane parent, 
								  String group_code,
								  String oid,
								  String branch)
    {
		group_code += "\u00fd" + branch;
		uetAutoLog(parent, group_code, oid, "", "");
    }

    /**
     * Auto-logs a UET based on group code, additional attributes, and additional data.
     * @param use_oid		    true if oid data is used
     * @param group_code		the code of the reason for the unquality event.
     * @param addl_attb			additional attributes.
     * @param addl_data			additional data.
     * @param oid_data          order id data
     */
    public static void uetAutoLog(ContentPane parent,
    		boolean use_oid,
    		String gr_code,
    		Object addl_attb,
    		Object addl_data,
    		EDynArray oid_data)    
    {
    	// Nothing is logged unless the caller asks for order id data.
    	if(!use_oid)
    	{
    		return;
    	}
    	if (!isUETEnabled())
    		return;

    	String gr = gr_code;
    	String att = addl_attb.toString();
    	String data = addl_data.toString();
    	EDynArray odata = oid_data;
    	
    	String[] code = getCode(parent, gr );
		// getCode never returns null, so this check never triggers. Only the "1" flag in element 3
		// stops logging.
		if (code == null) return;
    	
		// if do not log is set then do not log the code.
		if (code[3].equals("1")) return;
		
    	EclipseSubroutine sub = new EclipseSubroutine("JAVA.UET.OIDDATA.LOG", 6);
		try
		{
		    sub.setArg( 0, gr );		//group code
		    sub.setArg( 1, att );		//additional attributes
		    sub.setArg( 2, data );		//additional data
		    sub.setArg( 3, code[0] );	//code for entry in file
		    sub.setArg( 4, code[1] );	//comment for entry
		    sub.setArg( 5, odata );	    //order id data
		    
		    sub.call();
		} 
		catch (Exception ex)
		{
		   // This variant only prints failures and shows no dialog.
		   ex.printStackTrace();
		}
    }
    
    /**
     * Auto-logs a UET based on group code, additional attributes, and additional data.
     * @param group_code		the code of the reason for the unquality event.
     * @param oid				the order id.
     * @param addl_attb			additional attributes.
     * @param addl_data			additional data.
     */
    public static void uetAutoLog(ContentPane parent, 
				  				  String group_code, 
				  				  String oid,
				  				  Object addl_attb, 
				  				  Object addl_data)
    {
		String gr_code = group_code;
		String order_id = oid;
		String attributes = addl_attb.toString();
		String data = addl_data.toString();
	     
		if (!isUETEnabled())
		    return;
	     
		String[] codes = getCode(parent, gr_code );
		if (codes == null) return;
	
		// if this code has been set to NOT LOG then don't do anything
		if (codes[3].equals("1")) return;
		
		OESubroutine sub = new OESubroutine(order_id, "UET.LOG.AUTO", 6);
		try
		{
		    sub.setArg( 0, gr_code );	   //group code
		    sub.setArg( 1, attributes );   //additional attributes
		    sub.setArg( 2, data );         //additional data
	        sub.setArg( 3, codes[0] );     //code for entry in file
		    sub.setArg( 4, codes[1] );	   //comment for entry
	        
		    sub.call();
		} 
		catch (Exception ex)
		{
		   String msg = "Error encountered while calling UET.LOG.AUTO.";                                            
       
		   String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, ex);
		   
		   LOGGER.error(msg, ex, addlInfo);
		}
    }
    
    
    /**
     * Get the code for logging an unquality event
     * @param group_code
     * @return
     */
    public static String[] getCode(ContentPane parent, String group_code)
    {
		// Element 0 is the code, 1 the comment, 2 the code with description, and 3 the do-not-log
		// flag.
		String[] ret = new String[4];
	
		String comments = "";
		String code = "";
		String codeAndDesc = "";
		String doNotLog = "";
    
		EDynArray code_list = new EDynArray("");
		EDynArray req_items = new EDynArray("");
	 
	    EclipseSubroutine get_code_sub = new EclipseSubroutine("JAVA.UET.GET.CODES", 4);
		try
		{
		    get_code_sub.setArg(0, group_code);
		    	    	
		    get_code_sub.call();
	
		    code_list = new EDynArray(get_code_sub.getArg(1));
		    req_items = new EDynArray(get_code_sub.getArg(2));
		    doNotLog = get_code_sub.getArg(3).toString();
		}
		catch (Exception ex)
		{
		   	String msg = "Error encountered while calling JAVA.UET.GET.CODES.";                                            
	       	    	
		   	String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, ex);
		       
		   	LOGGER.error(msg, ex, addlInfo);      
		}
	 
		int codeCnt = Tools.dcount(code_list.get(1), (char)0xFD);
		// With one code it is used without prompting, and with none the code stays empty.
		if (codeCnt == 1)
		{
		    code = code_list.get(1,1).toString();
		    codeAndDesc = code_list.get(2,1).toString();
		    
		    if (Tools.uniBoolean(req_items.get(1,6)))
				comments = getComment(parent);
		}
		else if (codeCnt > 1)
		{
		    MenuTableDialog code_menu =
		    new MenuTableDialog(parent, "Auto UET Codes", code_list.get(2), code_list.get(1));
	
		    code_menu.setTableSize(300, 100);
    
		    // keep prompting until a code is selected
		    while (code.equals(""))
		    {
				code_menu.showDialog();
				code = code_menu.getSelectedID(); 
		    }
	
		    // The selected row is 0-based while the list positions are 1-based.
		    int code_pos = code_menu.getSelectedRow() + 1; 
	
		    codeAndDesc = code_list.get(2,code_pos).toString();
	    
		    // Column 6 of the chosen item's required-items entry decides whether a comment is
		    // asked for.
		    if (Tools.uniBoolean(req_items.get(code_pos,6)))
				comments = getComment(parent);
		}
	
		ret[1] = comments;			//comments 
		ret[0] = code; 				//code
		ret[2] = codeAndDesc; 		//code and description
		ret[3] = doNotLog; 			//do not log this code
	
		return ret;
    } 
    
    /**
     * Prompts the user to enter a comment and returns that comment.
     * @return
     */
    private static String getComment(ContentPane parent)
    {
        TextAreaDialog comm_dialog = new TextAreaDialog("getComment","Unquality Event Tracking Comment", 5, 50, false, false, false );
    
        EclipseWindowController.showDialog(parent, comm_dialog, true);
    
        return comm_dialog.getID();
    }  
    
    /**
     * Returns a boolean indicating whether or not the Unq. Event Tracking 
     * feature has been enabled.
     * @return
     */
    public static boolean isUETEnabled()
    {
        return isUETEnabled("");
    }
    
    /**
     * Returns a boolean indicating whether or not the Unq. Event Tracking 
     * feature has been enabled.
     * @param branch	not used
     * @return
     */
    public static boolean isUETEnabled(String branch)
    {
        // company field 29 holds the UET enabled flag
        EDynArray   uet_enabled = new EDynArray(Common.getField(29));
    
        return uet_enabled.toBoolean();
    }
    
    public static void uetUpdateLog( ContentPane parent, EDynArray uet_rec )
    {
		uetUpdateLog( parent, uet_rec, "", "", "" );
    }
    
    public static void uetUpdateLog( ContentPane parent, 
									 EDynArray uet_rec,
                                     String log_cmt,
									 String oid,
									 String gen)
    {	
		try 
		{
			EclipseSubroutine sbr = new EclipseSubroutine("UET.LOG.UPD", 4);
		    sbr.setArg(0, uet_rec );
		    sbr.setArg(1, log_cmt );
			sbr.setArg(2, oid );
			sbr.setArg(3, gen );
		    sbr.call();
		} 
		catch (Exception e) 
		{
		    String msg = "Error encountered while calling UET.LOG.UPD.";                                            
		    
		    String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, e);
	
		    LOGGER.error(msg, e, addlInfo);
		}
    }
    
    private static final String CLASS_NAME = UET.class.getName();

    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
