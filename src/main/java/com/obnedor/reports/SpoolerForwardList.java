package com.obnedor.reports;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableRowEvent;
import com.intuit.dms.framework.logging.Logger;

public class SpoolerForwardList extends ReportForwardList
{		
   private static final long serialVersionUID = 2406870795441785207L;

   public final static int AUTH_VIEW = 1;
   public final static int AUTH_EDIT = 2;

   protected int auth_level;
   protected String originator_id;


   public SpoolerForwardList() {
      // This constructor leaves originator_id null and auth_level 0. checkSpoolerAuth and
      // verifyDeleteability would then fail on null before checking the level.
      this(null, null, null, null);
   }

   public SpoolerForwardList(EDynArray forward_list, EDynArray folders, EDynArray options, EDynArray purge_dates) {
      super(forward_list, folders, options, purge_dates);
   }

   public SpoolerForwardList(EDynArray forward_list, EDynArray folders, EDynArray options, EDynArray purge_dates, String user_id) {
      super(forward_list, folders, options, purge_dates);

      originator_id = user_id;
      // A blank user id falls back to the session user. A null user id throws here.
      if (originator_id.isEmpty()) {
         originator_id = EclipseSession.getUserID();
      }

      // One authority level covers both view and edit. AUTH_VIEW and AUTH_EDIT are compared
      // against it.
      auth_level = Authorization.getLevel("SPOOLER.FORWARD.EDIT");
   }




   /**
    * When the SpoolerForwardList pane gets shown, determine if the user has
    * Spooler View/Edit authority.  If the user does not, only show the pane if the
    * current user is the originator; otherwise show an error message.
    */
   public boolean shouldShowPane(ContentPane parent) {
      if (!checkSpoolerAuth(AUTH_VIEW, originator_id)) {
         showAuthErrorMessage("view/edit");
         return false;
      }                    
      return true;
   }
   
   public void showAuthErrorMessage(String type){
     
      final String message = "You do not have the proper authority to " + type + " forward list";
      EclipseOptionPane.showErrorMessage("errorMessageScreen", this, message);    
   }

   /**
    * Returns true if there is enough authorization to perform THIS
    * ForwardList dialog's operation. First checks for edit level on
    * SPOOLER.FORWARD.EDIT. If that fails, lets the given user through if it is
    * the current user, and finally compares against the required level.<p>
    * @param level_required the authority level needed.
    * @param cur_user       the id of the originator.
    * @return "true" if the authority was sufficient, "false" if not.
    */
   public boolean checkSpoolerAuth(int level_required, String cur_user)
   {
      //
      // Proper overall SPOOLER.FORWARD.EDIT authlevel trumps individual users
      // Give them edit rights, regardless of operation.
      //
      if (auth_level >= AUTH_EDIT) {
         return true;
      }
      //
      // Next check requestor, we don't care what the operation is, if it's this user, let them through.
      //
      if (cur_user.equalsIgnoreCase(EclipseSession.getUserID())) {
         return true;
      }
      //
      // Finally do a compare against requested auth level.
      //
      if (auth_level >= level_required) {
         return true;
      }

      return false;
   }
   
   /**
    * Only edit will check, view has already been done.
    * 1) If the current user originated the message, let them do stuff.
    * 2) Otherwise, assume we have view rights, check required auth.
    */
   public boolean verifyDeleteability(int row){
      //
      // Originator trumps everything, let them through.
      //
      if (originator_id.equalsIgnoreCase(EclipseSession.getUserID())) {
         return true;
      }
      //
      // Not the originator, so screen for proper authority.
      //
      if(auth_level <= AUTH_VIEW){
         return false;
      }         
      return true;
   }

   /**
    * Handles the insert and delete functions for the table.
    * @param e the TableRowEvent being handled.
    */
   public void tableRowChanged(TableRowEvent e) {
      final int row = e.getRow();

      switch (e.getType())
      {
         case 0 : // insert row
            // EDynArray positions are 1-based, so table row r maps to position r+1. A placeholder
            // is inserted and then cleared so the new slot holds an empty value.
            forward_list.insert(1, row+1, " ");
            forward_list.set(1, row+1, "");
            options.insert(1, row+1, " ");
            options.set(1, row+1, "");
            if (folders != null) {
               folders.insert(1, row+1, " ");
               folders.set(1, row+1, "");
            }
            if (purge_dates != null) {
               purge_dates.insert(1, row+1, " ");
               purge_dates.set(1, row+1, "");
            }
            break;

         case 1 : // delete row
                if(  verifyDeleteability(row)){

            // Every parallel array must lose the same position so the rows stay aligned with
            // forward_list. The folders and purge dates arrays are optional and may be null.
            forward_list.delete(1, row+1);
            options.delete(1, row+1);
            if (folders != null) {
               folders.delete(1, row+1);
            }
            if (purge_dates != null) {
               purge_dates.delete(1, row+1);
            }
         }
         else{
            showAuthErrorMessage("delete");
         }   
         break;
      }
   }

   /**
    * Handles the change events for the TableInput elements in the
    * table display.
    * @param e the Event that occurred.
    */
   public void inputValueChanged(TableInputChangeEvent e) {
      int row = e.getRow();
      final int col = e.getColumn();
      final String new_id = e.getNewID();

      //
      // If the user is trying to blank out an id without authority to delete,
      //  warn and return early.  Otherwise, update value.
      //
      if(new_id.isEmpty() && !verifyDeleteability(row)){
         showAuthErrorMessage("delete");
         return;
      }

      if (col == 0) {
         EclipseSubroutine sub = new EclipseSubroutine("CHECK.MSG.GRP", 2);
         try{
           sub.setArg(0, new_id);
           sub.call();
           // CHECK.MSG.GRP takes the entered id in arg 0 and returns the resolved id list in arg
           // 1. If the call throws, the entry is left as it is.
           id_list = new EDynArray( sub.getArg(1) );
        }catch(Exception ex){
           LOGGER.error("Failed to complete call to subroutine CHECK.MSG.GRP.", ex);
           return;
        }

         // When the result equals the typed id, the entry is a single id and only this row is
         // overwritten. Otherwise each returned id gets its own row inserted above the edited one,
         // and the edited row ends up below them.
         if( id_list.toString().equals( new_id ) ) {
            forward_list.set(1, row+1, new_id);
         }else{
            for(int user=1; user <= id_list.dcount(1); user++){
               table.insertRow(row, id_list.get(1,user ));
               forward_list.set(1, row+1, id_list.get(1,user));
               // The row index advances with each insert, so after the loop it points at the
               // original edited row. For example, editing row 2 with three ids inserts at rows 2,
               // 3 and 4, and row 5 is the one deleted.
               ++row;
            }
            table.deleteRow(row);
         }
      }
      else {
         // Any column other than 0 writes the option value for this row.
         options.set(1, row+1, 1, new_id);
      }
   }   
   private static final Logger LOGGER = Logger.getLogger(SpoolerForwardList.class);

}
