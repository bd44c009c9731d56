/*
 * Edits one UD.JT.ASSIGN record whose fields hold parallel values, one position per user and stage
 * assignment: field 1 is the user and field 12 is the stage. The constructor reads the record and
 * keeps a copy as old_rec. setGen picks, or appends, the assignment position that setField and
 * getField then use, and a gen of -1 means whole fields. update sends both versions and a delete
 * flag to UD.JT.ASSIGNED.UPDATE, and UDValidation offers the current assignments as a pick list.
 */
package com.obnedor.files;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

public class UDAssign {

    public UDAssign(String id) {
        this.id = id;
    
        new_rec = Tools.readRecord("UD.JT.ASSIGN", id);
        
        if (new_rec == null) {
            // A missing record starts empty and is flagged, so callers can tell an insert from an
            // edit.
            is_new = true;
            new_rec = new EDynArray();
        }
        else {
            is_new = false;
        }
        
        // Baseline copy used by isChanged, isNewUser, isNewAssignment and the update call.
        old_rec = new EDynArray(new_rec);
    }

    /** 
     * Delete a user.
     * @param user_id
     * @param stage
     */
    public void deleteUser(String user_id, String stage) {
        // This may append the pair first if it is absent, and the loop below then removes that
        // position again.
        setGen(user_id, stage);
      
        int ct = new_rec.dcount();
      
        // Removes position gen from every field, so all parallel values stay aligned.
        for (int j = 1; j <= ct; j++) {
            new_rec.delete(j, gen);
        }
      
        // Returns to whole-field mode, so a later setField cannot write to the removed position.
        setGen(null, null);
        
        // Once the last user is gone, the whole record is cleared.
        if (new_rec.equals(1, "")) {
          new_rec.setValue("");
        }
    }
    
    public int getGen(String user, String stage) {
        EDynArray users = new_rec.get(1);
        EDynArray stages = new_rec.get(12);
      
        int ct = users.dcount(1);
      
        for (int i = 1; i <= ct; i++) {
            if ((user.equals(users.toString(1, i))) && (stage.equals(stages.toString(1, i)))) {
                return i;
            }
        }
      
        // Not found returns minus the count, and at least -1, so the result is never zero; for
        // example three unmatched pairs give -3.
        if (ct == 0) {
            ct = 1;
        }
      
        return ct * -1;
    }
    
    public int getGen() {
        return gen;
    }
    
    public void setGen(String user, String stage) {
        if ((user == null) || (user.equals(""))) {
            gen = -1;
        }
        else {
            gen = getGen(user, stage);
            // A negative lookup is only used as a flag; the new pair goes after the last user, so
            // with three users gen becomes 4.
            if (gen < 0) {
                gen = new_rec.dcount(1) + 1;
                new_rec.set(1, gen, user);
                new_rec.set(12, gen, stage);
            }
        }
    }
    
    public void setGen(int new_gen) {
        gen = new_gen;
    }
    
    public void setField(int key, Object value) {
        if (gen < 0) {
          new_rec.set(key, value);
        }
        else {
            if (key == COMMENT) {
                // The comment is stored through Tools.lower and read back through raiseString in
                // getField, so the two must stay paired.
                value = Tools.lower(value);
            }
          
              new_rec.set(key, gen, value);
        }
    }
    
    public String getField(int key) {
        if (gen < 0) {
            return new_rec.toString(key);
        }
      
        if (key == COMMENT) {
            return new_rec.raiseString(key, gen, 1);
        }
      
        return new_rec.toString(key, gen);
    }
    
    public String getField(int key, int vm) {
        if (key == COMMENT) {
            return new_rec.raiseString(key, vm, 1);
        }
      
        return new_rec.toString(key, vm);
    }
    
    public void update(ContentPane parent, boolean delete) {
        try {
            EclipseSubroutine subr = new EclipseSubroutine("UD.JT.ASSIGNED.UPDATE", 5);
      
            subr.setArg(0, id);
            subr.setArg(1, new_rec);
            subr.setArg(2, old_rec);
            
            if (delete) {
                // The delete flag is passed as the text 1 or 0.
                subr.setArg(3, "1");
            }
            else {
                subr.setArg(3, "0");
            }
            
            subr.call();
      
            String err_message = subr.getArg(4);
            // Argument 4 carries an error message, which is shown only when it is not empty.
            if (!err_message.equals("")) {
                EclipseOptionPane.showErrorMessage("update", parent, err_message);
            }
        }
        catch (SessionException e) {
            String msg = "Error encountered while calling UD.JT.ASSIGNED.UPDATE.";
        
            String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, e);
            
            LOGGER.error(msg, e, addlInfo);
        }
    }

    public String getID() {
        return id;
    }
    
    public boolean isChanged() {
        return !new_rec.equals(old_rec);
    }
    
    public boolean isNewRecord() {
        return is_new;
    }
    
    public boolean isNewUser(String user) {
        // Checks old_rec, so a user added since the read still counts as new.
        return Tools.locate(user, old_rec, 1, 1) < 1;
    }
    
    public boolean isNewAssignment(String user, String stage) {
        int ct = old_rec.dcount(USER);
      
        for (int i = 1; i <= ct; i++) {
            // A pair counts as existing only when the stage and the user match at the same
            // position.
            if ((old_rec.get(STAGE, i).equals(stage)) && (old_rec.get(USER, i).equals(user))) {
                return false;
            }
        }
      
        return true;
    }
    
    public EDynArray getUserList() {
        return getUserList(null);
    }
    
    public EDynArray getUserList(String sel_user) {
        EDynArray user_list = new_rec.get(1);
      
        EDynArray list = new EDynArray();
      
        int ct = user_list.dcount(1);
        int ptr = 1;
      
        for (int j = 1; j <= ct; j++) {
            String id = user_list.toString(1, j);
            // A null or empty sel_user keeps every assignment.
            if ((sel_user == null) || (sel_user.equals("")) || (id.equals(sel_user))) {
                String stage = new_rec.toString(12, j);
                String comp;
                // Field 2 holds the completed date; a value that reads as true marks the row
                // Completed.
                if (new_rec.toBoolean(2, j)) {
                    comp = "Completed";
                }
                else {
                    comp = "Assigned";
                }
                // Field 1 gets the ID for lookup, and field 2 gets the ID, stage and status as
                // subvalues of the same row.
                list.set(1, ptr, id);
                list.set(2, ptr, 1, id);
                list.set(2, ptr, 2, stage);
                list.set(2, ptr, 3, comp);
                ptr++;
            }      
        }
      
        // The NEW row goes in at the top, shifting every assignment down one, so two assignments
        // give three rows.
        list.insert(1, 1, "NEW");
        list.insert(2, 1, "New\u00fc\u00fc");
      
        return list;
    }
    
    public Validation getUserValidation() {
        if (validation == null) {
            validation = new UDValidation();
        }
      
        return validation;
    }
    
    @Override
	public String toString() {
        return new_rec.toString();
    }
    
    public EDynArray getValue() {
        return new EDynArray(new_rec);
    }
    
    protected class UDValidation extends DataValidation {
        public int validate(InputField field, Object word, boolean help, String validation_mode) {
            EDynArray list = getUserList();
            EDynArray ids = list.get(1);
            EDynArray table = list.get(2);
            EDynArray disps = new EDynArray();
          
            int ct = ids.dcount(1);
            // Removes the NEW row added by getUserList, so only real assignments are offered.
            if (ids.toString(1, 1, 1).equalsIgnoreCase("NEW")) {
                ids.delete(1, 1);
                table.delete(1, 1);
            }
            for (int j = 1; j <= ct; j++) {
                // Each display string is the user ID followed by the stage from subvalue 2.
                disps.set(1, j, ids.toString(1, j) + " - " + table.toString(1, j, 2));
            }
            setDataList(ids, disps, table, true);
      
            return super.validate(field, word, help, validation_mode);
        }
    }

    protected UDValidation validation = null;

    protected String id;
    protected EDynArray new_rec;
    protected EDynArray old_rec;

    protected boolean is_new = false;

    /**
     * -1 selects whole-field access in setField and getField.
     */
    protected int gen = -1;

    public static int USER = 1;
    public static int COMPLETED_DATE = 2;
    public static int PRIORITY = 3;
    public static int TOTAL_TIME = 4;
    public static int MAX_HOURS_PER_DAY = 5;
    public static int START_DATE = 6;
    public static int EXPECTED_DATE = 7;
    public static int COMMENT = 8;
    public static int PROGRAMMING_GROUP = 9;
    public static int JOB_CODE = 10;
    public static int WAITING = 11;
    public static int STAGE = 12;

    private static final String CLASS_NAME = UDAssign.class.getName();
    
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
