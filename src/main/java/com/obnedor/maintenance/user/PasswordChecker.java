package com.obnedor.maintenance.user;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Initials;
import com.intuit.dms.framework.unitools.security.Crypt;

import java.util.Arrays;

/**  
 * <p>Static helpers for validating a new password against the user's
 * password parameters, falling back to the DEFAULT initials record
 * for any parameter the user record leaves blank.</p>
 */

public class PasswordChecker{

    //------------//
    //-- FIELDS --//
    //------------//

    private static EDynArray defaults = null;

    //------------------//
    //-- CONSTRUCTORS --//
    //------------------//
    private PasswordChecker(){
        // Construction is refused at runtime as well, so reflection cannot produce an instance
        // either.
        throw new Error("Static class has no instance.");        
    }
    //------------------------//
    //-- PUBLIC STATIC METHODS --//
    //------------------------//

    /**
     * Check the validity of a new password given the old one and the user's initials record.

     * @param rec
     *             - The user record
     * @param oldPassword
     *             - Old password
     * @param newPassword
     *             - New password
     * @param verifyPassword
     *             - Verification of new password
     * @return      Null on success or a string explaining what was wrong with the new password.
     *              This string should be a complete sentence suitable to be shown to the user.
     */
    public static String validatePassword(Initials rec, String oldPassword, String newPassword, String verifyPassword) {
        // A null or blank new password is rejected before the verify check. The password comes
        // encrypted, so a blank one is found by decrypting it.
        if (newPassword == null || newPassword.isEmpty() || Crypt.decryptPassword(newPassword).isEmpty()){
            return "Password may not be blank.";
        }
        if (!newPassword.equals(verifyPassword)){
            return "New Password does NOT verify, Please Re-Enter";
        }
        // Settings are read before the remote check so blank user parameters are already filled
        // from the DEFAULT record.
        EDynArray settings = getSettings(rec);
        EclipseSubroutine checker = new EclipseSubroutine("UT.PASSWORD.CHECK",3);
        // Argument order is positional: slot 0 is the new hash, slot 1 the user ID, slot 2 the old
        // hash; slot 0 is overwritten with the result.
        checker.setArg(0, Crypt.hashEncryptedPw(newPassword.toCharArray()));
        checker.setArg(1, rec.getID());
        checker.setArg(2, Crypt.hashEncryptedPw(oldPassword.toCharArray()));
        try{
            checker.call();
        }catch(SessionException err){
            // we don't expect a session exception because there isn't supposed to be one!
            throw new Error(err);
        }
       // The return from UT.PASSWORD.CHECK is positional, old password matching is 
        // done by comparing chunks 1 and 2 in position 0 of the return value.  Which
        // needs to be chunked apart to see if they match.
        EDynArray chunked = new EDynArray(checker.getArg(0));
        // Equal values in chunks 1 and 2 are treated as an old password mismatch.
        if (chunked.toInt(1) == chunked.toInt(2)){
            return "Old Password does NOT verify, Please Re-Enter";
        }
        // The hash may have failed
        if (chunked.toInt(1) == 2){
            // Old Style Hash
            if (oldPassword.equals(rec.getField(Initials.ELC_PASSWORD).toString(1)) == false){
                return "Old Password does NOT verify, Please Re-Enter";
            } else {
               // Old password check passed for old style hash.
               // This means that we have a bug in updating the new encryption,
               // so the change is refused with a fault message.
               return "Fault 297C.  Cannot change password (Build error?).";
            }
        } 
        // Values 1 to 4 of the merged settings; a blank or non-numeric entry reads as 0, which
        // switches that rule off.
        int minLength = settings.toInt(1, 1);
        int minNew = settings.toInt(1, 2);
        int minNumeric = settings.toInt(1, 3);
        int minChar = settings.toInt(1, 4);
        // When every minimum is 0, no decryption happens and the password passes.
        if (minLength != 0 || minNew != 0 || minChar != 0 || minNumeric != 0){
            String zync = Crypt.decryptPassword(newPassword).toLowerCase();
            if (minLength > zync.length()){
                return "Password must be at least "+minLength+" characters";
            }
            String iron = Crypt.decryptPassword(oldPassword).toLowerCase();
            char[] ironBits = iron.toCharArray();
            char[] numbers = "0123456789".toCharArray();
            // Both arrays are sorted because binarySearch needs sorted input.
            Arrays.sort(ironBits);
            Arrays.sort(numbers);
            int haveNew=0;
            int haveChar=0;
            int haveNumeric=0;
            // A character counts as new when it never appears in the old password, so "abc12"
            // against old "abc" gives 2 new. Repeats each count, so "zz" gives 2 new.
            for (char chr : zync.toCharArray()){
                if (Arrays.binarySearch(ironBits, chr) < 0){
                    haveNew+=1;
                }   
                if (Arrays.binarySearch(numbers, chr) >= 0){
                    haveNumeric+=1;
                }else {
                    // Anything that is not a digit counts as alpha, including punctuation.
                    haveChar+=1;
                }
            }
            if (haveNew < minNew){
                return "Minimum "+minNew+" New Characters Required";
            }
            if (haveNumeric < minNumeric){
                return "Minimum "+minNumeric+" Numeric Characters Required";
            }
            if (haveChar < minChar){
                return "Minimum "+minChar+" Alpha Characters Required";
            }
        }
        return null;
    }

    private static EDynArray getSettings(Initials rec){
        // Defaults are read once per JVM and cached; a missing record is cached as empty, so every
        // default then reads blank.
        if (defaults == null){
            EDynArray ret = Tools.readRecord("INITIALS", "DEFAULT", 31);
            if (ret==null){
               ret = new EDynArray();
            }
            defaults = ret;
        }
        // A new array is built so filling defaults leaves the user record unchanged.
        EDynArray params = new EDynArray(rec.getField(Initials.PASSWORD_PARAMS));
        // Positions 1 to 6 match the six parameter inputs in PasswordMaint.
        for (int i=1; i<=6; i++){
            if(params.toString(1,i).isEmpty()){
                params.set(1,i,defaults.toString(1,i));
            }
        }
        return params;
    }

}
