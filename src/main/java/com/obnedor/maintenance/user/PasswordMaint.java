package com.obnedor.maintenance.user;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.SessionId;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Initials;
import com.obnedor.inputs.EPasswordField;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.framework.unitools.security.Crypt;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * <p><b>CLASS</b><br>
 * The PasswordMaint class is a ContentPane for user password
 * maintenance. This class performs such maintenance as setting the
 * password, password length requirements, etc. for a user (identified
 * by a Initials record passed into the constructor).</p>
 *
 * @see com.obnedor.ContentPane
 */
public class PasswordMaint extends ContentPane
    implements ActionListener, KeyListener, InputChangeListener {

    /** The version number of PasswordMaint, used for streaming */
    private static final long serialVersionUID = 1L;

    /** The okay button */
    private EButton ok_button;

    /** The user record for the user having his/her password changed */
    private Initials current_record;

    private ContentPane owner;

    /** The user id */
    private InputField id_input;

    /** The user name */
    private InputField name_input;

    /** The new password */
    private EPasswordField password_field;

    /** The verified new password */
    private EPasswordField verify_password_field;

    /** The minimum length for the new password */
    private NumberInput min_length_input;

    /** The minimum number of new characters in the new password */
    private NumberInput min_new_char_input;

    /** The minimum number of numeric characters in the new password */
    private NumberInput min_numeric_input;

    /** The minimum number of alphabetic characters in the new password */
    private NumberInput min_alpha_input;

    /** The number of days until a password change is suggested */
    private NumberInput suggest_input;

    /** The number of days until a password change is required */
    private NumberInput require_input;

    /** The JLabel indicating the last change date */
    private JLabel last_change_label;


    public PasswordMaint(Initials rec, ContentPane parent, SessionId sid){
        super("Password Maintenance");
        current_record = rec;
        owner = parent;
        this.sid = sid;
    }

    @Deprecated
    public PasswordMaint(Initials rec, SessionId sid){
        this(rec,null, sid);
    }

    

    /**
     * Invoked when a key is typed. Enter moves focus to the next
     * field, and input beyond 15 characters is discarded.
     *
     * @param e    the key event
     */
    public void keyTyped( KeyEvent e ){
        Object src = e.getSource();

        if( src.equals(password_field) ){
            if (e.getKeyChar() == '\n'){
                verify_password_field.requestFocus();
            }
            // Typing stops at 15 characters, which matches the field width; delete and backspace
            // are still let through so text can be shortened.
            if( password_field.getPassword().length >= 15 && e.getKeyChar() != KeyEvent.VK_DELETE && e.getKeyChar() != KeyEvent.VK_BACK_SPACE){
                e.consume();
            }
        } else if( src.equals(verify_password_field) ){
            if ((e.getKeyChar() == '\n')) {
                ok_button.requestFocus();
            }
            // The same 15 character limit applies to the verify field.
            if( verify_password_field.getPassword().length >= 15 && e.getKeyChar() != KeyEvent.VK_DELETE && e.getKeyChar() != KeyEvent.VK_BACK_SPACE){
                e.consume();
            }
        }
    }

    /**
     * Invoked when a key is pressed, this is not used since
     * all key handling is done when a key is typed.
     *
     * @param e    the key event
     */
    public void keyPressed( KeyEvent e){
    }

    /**
     * Invoked when a key is released, this is not used since
     * all key handling is done when a key is typed.
     *
     * @param e    the key event
     */
    public void keyReleased( KeyEvent e){
    }

    /**
     *
     * @param ev    the action command caused by a button
     *              push
     */
    public void actionPerformed( ActionEvent ev ){
        String cmd = ev.getActionCommand();

        if( cmd.equals("OK") ){
            // The window closes only if update left close_ok true, because closeWindow consults
            // windowCloseAllowed.
            update();
            closeWindow();
        } else if( cmd.equals("Cancel") ){
            // Clearing changed and setting close_ok lets windowCloseAllowed close without a save
            // prompt, unless a password change is still required.
            changed=false;
            close_ok = true;
            closeWindow();
        }
    }

    /**
     * Verifies the new password that is entered, a password may
     * be rejected if it is too short, doesn't have
     * enough numerics, etc. If the password isn't empty, the
     * update password method is called on the password.
     *
     * @return    true if this password passes, false if it fails
     * @see    #verifyPasswordRequirments(String)
     */ 
    private boolean verifyPassword(){
        String password = new String( password_field.getPassword() );
        String verf_password = new String( verify_password_field.getPassword() );

        if( !password.equals(verf_password) ){
            password_field.setText("");
            verify_password_field.setText("");
            EclipseOptionPane.showErrorMessage("verifyPassword2", this, "Passwords don't match.  Please re-enter.");
            password_field.requestFocus();
            return false;
        }
        
        // The requirement check runs before any update, so a rejected password is never hashed or
        // sent.
        if( !verifyPasswordRequirments(password) )       	return false;

        // An empty password is allowed through with no update, so only the parameters are saved.
        if( !password.equals("") )       			return updatePassword(password);
        
        return true;
    }

    public void inputValueChanged( InputChangeEvent ev){
        changed = true;
    }

    /**
     * Changes the password for the current user.
     *
     * @return   true on success, false on failure
     */
    private boolean updatePassword ( String password){
    	
    	// The password is lower-cased before hashing, so passwords are case-insensitive; the
    	// requirement checks use lower case too.
    	password = password.toLowerCase();
    	            
        String hashed_password = Crypt.hashPw( password.toCharArray() );

        // For a record that is still uninitialized, the hash is held in pendingUpdate until
        // commitPendingUpdate runs, instead of being sent now.
        if (current_record.getField(Initials.PASSWORD).toString().equals("***Uninitialized***")){
            pendingUpdate = hashed_password;
            return true;
        } else {
            return updatePasswordImpl(hashed_password);
        }
    }

    private boolean updatePasswordImpl(String password){
        String ret = "";
        try{

            // Slot 0 returns the error text; an empty result means success. Slots 4 and 5 both
            // carry the new hash.
            EclipseSubroutine subr = new EclipseSubroutine("PASSWORD.UPDATE", 8, sid.getSessionID());
            subr.setArg(1, current_record.getID() );
            subr.setArg(2, 2);
            subr.setArg(4, password );
            subr.setArg(5, password );
            subr.setArg(6, "");
            subr.setArg(7, 1);


            subr.call();
            ret = subr.getArg(0);
        }catch(SessionException err){
            // we don't expect a session exception because there isn't supposed to be one!
            throw new Error(err);
        }

        if (!ret.isEmpty()){
            // Once this pane is hidden, as during a deferred commit, the error goes to the owner
            // instead. With the deprecated constructor, owner is null.
            if (isShowing()){
                EclipseOptionPane.showErrorMessage("pwChangeFail", this, ret);
            }else {
                EclipseOptionPane.showErrorMessage("pwChangeFail", owner, ret);
            }
            return false;
        }

        pendingUpdate=null;
        last_change_label.setText("Last Change : Today");
        password_field.setText("");
        verify_password_field.setText("");
        // This flag keeps windowCloseAllowed and the last-change display treating the password as
        // already changed.
        hasPostedUpdate=true;

        return true;
    }

    private void update(){
        changed=false;
        // changed is cleared first so a failed check still allows closing without a second save
        // prompt, although close_ok stays false.
        close_ok = verifyPassword();

        if( close_ok ){
            // The stored order must match getSettings and frameOpened: length, new, numeric,
            // alpha, suggest, require.
            EDynArray params = new EDynArray();

            params.set( 1, 1, min_length_input.getID() );
            params.set( 1, 2, min_new_char_input.getID() );
            params.set( 1, 3, min_numeric_input.getID() );
            params.set( 1, 4, min_alpha_input.getID() );
            params.set( 1, 5, suggest_input.getID() );
            params.set( 1, 6, require_input.getID() );

            current_record.setField( Initials.PASSWORD_PARAMS, ""+params );
        }
    }

    /**
     *
     * @return    true if the window can be closed, false otherwise
     * @see    com.obnedor.ContentPane#windowCloseAllowed()
     */
    public boolean windowCloseAllowed(){
        int req_change = Tools.uniInt(require_input.getID());
        boolean haveNewPassword = pendingUpdate!=null || password_field.getPassword().length > 0;
        
        haveNewPassword |= hasPostedUpdate;
        // A require value of 0 means no expiry. Otherwise it has expired when the days since the
        // last change reach the limit, for example 30 and 45-15.
        boolean pwExpired = req_change != 0 && req_change <= today - last_updated;
        boolean editingMyself = EclipseSession.getUserID().equals(id_input.getDisplayString());
        // Only users editing their own expired password are forced to set one before closing.
        boolean needNewPassword = editingMyself && pwExpired && !haveNewPassword;
        if (needNewPassword){
            password_field.setText("");
            verify_password_field.setText("");            
            EclipseOptionPane.showErrorMessage("windowCloseAllowed", this, "Password update required!");
            password_field.requestFocus();
            return false;
        }
        if (changed){
            int result = EclipseOptionPane.showSaveDialog("UserMaintPwSave", this);
            // A result of 6 is taken as the confirm choice of the save dialog.
            if (result==EclipseOptionPane.YES_OPTION){
                update();
            }
        }
        return close_ok;
    }

    /**
     *
     * @param par    the containing window of this pane
     * @return       true, if this pane should be shown
     *               false, otherwise
     * @see            com.obnedor.ContentPane#shouldShowPane(ContentPane)
     */
    public boolean shouldShowPane ( ContentPane par ){
        boolean ok = Authorization.checkKey("USER.PASSWORD.EDIT");
        String id = current_record.getID();
        // Without the edit key, users can only open their own password pane.
        if (!ok && !id.equals(EclipseSession.getUserID())){
            return false;
        }
        return true;
    }

    /**
     * @see    com.obnedor.ContentPane#frameOpened(EclipseFrameEvent)
     *
     */
    public void frameOpened(EclipseFrameEvent ev){
        EDynArray params = current_record.getField( Initials.PASSWORD_PARAMS );
        EDynArray defaults = Tools.readRecord("INITIALS", "DEFAULT", 31);

        if (defaults!=null){
            // Blank parameters 1 to 6 are filled from DEFAULT for display; the user record keeps
            // blanks until update writes the fields back.
            for(int i=1; i<7; i++){
                if (params.toString(1, i).equals("")){
                    params.set(1, i, defaults.get(1,i) );
                }
            }
        }

        id_input.setValue( current_record.getID() );
        name_input.setValue( current_record.getField(Initials.NAME) );
        min_length_input.setID( ""+params.get(1,1) );
        min_new_char_input.setID(""+params.get(1,2) );
        min_numeric_input.setID( ""+params.get(1,3) );
        min_alpha_input.setID( ""+params.get(1,4) );
        suggest_input.setID( ""+params.get(1,5) );
        require_input.setID( ""+params.get(1,6) );

        today = Tools.uniInt(ToolsDateTime.getHostDate());

        last_updated = Tools.uniInt(current_record.getField(Initials.PASSWORD_DATE));

        try{
            EclipseSubroutine sbr = new EclipseSubroutine("UT.SEC2", 1);
            sbr.setArg( 0, ""+current_record.getField(Initials.PASSWORD));
            sbr.call();
            old_password = sbr.getArg( 0 );
        }catch(Exception e){
            LOGGER.error("Failed to complete subroutine call to UT.SEC2.", e);
        }

        // today and last_updated are day numbers, so their difference is days since the last
        // change.
        int deltaDays = today-last_updated;
        if (hasPostedUpdate){
            deltaDays = 0;
        }
        String daysText = Integer.toString(deltaDays)+" Days Ago";
        // A stored date under 100 is shown as N/A, unless the Today or Yesterday override below
        // applies.
        if (last_updated < 100){
            daysText = "N/A";
        }
        if (deltaDays == 0){
            daysText = "Today";
        }
        if (deltaDays == 1){
            daysText = "Yesterday";
        }

        last_change_label.setText("Last Change : "+daysText);
        password_field.requestFocus();
    }

    /**
     * initialize the pane
     */
    public void initContent(){
        id_input = new InputField( "id_input",null,-1,false );
        name_input = new InputField( "name_input",null,-1,false );
        id_input.setEditable(false);
        name_input.setEditable(false);
      	id_input.setPreferredWidth(20);

        password_field           = new EPasswordField( "password_field",15);
        password_field.addKeyListener(this);
        verify_password_field    = new EPasswordField( "verify_password_field",15 );
        verify_password_field.addKeyListener(this);

        // Removing the transfer handler blocks paste into both password fields, so each has to be
        // typed.
        password_field.setTransferHandler(null);
        verify_password_field.setTransferHandler(null);

        min_length_input   = new NumberInput( "min_length_input");
        min_length_input.addInputChangeListener(this);
        min_new_char_input = new NumberInput( "min_new_char_input");
        min_new_char_input.addInputChangeListener(this);
        min_numeric_input  = new NumberInput( "min_numeric_input" );
        min_numeric_input.addInputChangeListener(this);
        min_alpha_input    = new NumberInput( "min_alpha_input" );
        min_alpha_input.addInputChangeListener(this);
        suggest_input      = new NumberInput( "suggest_input" );
        suggest_input.addInputChangeListener(this);
        require_input      = new NumberInput( "require_input" );
        require_input.addInputChangeListener(this);

        InputPanel top = new InputPanel();
        top.add("User ID",id_input);
        top.add("User Name",name_input);
        top.setBorder( BorderFactory.createTitledBorder("User Information"));

        JPanel top_main = new JPanel( new BorderLayout() );
        top_main.add(top,BorderLayout.NORTH);

        InputPanel middle = new InputPanel();
        middle.add("Minimum Password Length",min_length_input );
        middle.add("Minimum Number of New Characters",min_new_char_input );
        middle.add("Minimum Number of Numeric Characters",min_numeric_input);
        middle.add("Minimum Number of Alphabetical Characters",min_alpha_input);
        middle.setBorder( BorderFactory.createTitledBorder("Password Requirements"));
        top_main.add(middle,BorderLayout.CENTER);

        InputPanel bottom = new InputPanel();
        bottom.add("Suggest Change Every (days)",suggest_input );
        bottom.add("Require Change Every (days)",require_input );
        bottom.setBorder( BorderFactory.createTitledBorder("Change Parameters"));
        top_main.add(bottom,BorderLayout.SOUTH);
        last_change_label = new JLabel();

        EclipseStatusBar sb = new EclipseStatusBar();
        sb.add(last_change_label,8,.5);

        JPanel buttons = new JPanel();

        ok_button = new EButton( "ok_button","OK");
        ok_button.addActionListener(this);
        ok_button.setMnemonic('O');
        buttons.add(ok_button);

        EButton cancel = new EButton( "cancel button","Cancel" );
        cancel.addActionListener(this);
        cancel.setMnemonic('C');
        buttons.add(cancel);

        InputPanel pass = new InputPanel();
        pass.add("Enter New Password",'E', password_field);
        pass.add("Verify Password",'V', verify_password_field );
        pass.setBorder( BorderFactory.createTitledBorder("Password") );
        JPanel bottom_main = new JPanel( new BorderLayout() );
        bottom_main.add(pass,BorderLayout.NORTH);
        bottom_main.add(buttons,BorderLayout.CENTER);
        bottom_main.add(sb,BorderLayout.SOUTH);

        setLayout(new BorderLayout());
        add(top_main,BorderLayout.NORTH);
        add(bottom_main,BorderLayout.CENTER);

	pack();
	setTitle("Password Maintenance");
        addF12Action();
    }

    /**
     * verify the password requirements set by the user
     * according to the requirements
     *
     * @param password    the password
     * @return            true, if the password passes all
     */
    private boolean verifyPasswordRequirments( String password ){

    	// This lower-cases to match the hashing in updatePassword; digit counts are not affected.
    	password = password.toLowerCase();
    	
        // An empty password means there is no change, so the minimums are not applied.
        if (password.equals(""))     return true;
        
        int  min_len                   = Tools.uniInt( min_length_input.getID() );
        int  min_nums,min_alpha,nums,alphas;
        min_alpha     = Tools.uniInt( min_alpha_input.getID() );
        min_nums      = Tools.uniInt( min_numeric_input.getID() );
        nums = alphas = 0;

        if( password.length() < min_len ){
            password_field.setText("");
            verify_password_field.setText("");
            EclipseOptionPane.showErrorMessage("verifyPassword3", this, "Password must be at least "+min_len+" characters long." );
            password_field.requestFocus();
            return false;
        }

        for( int i = 0;i < password.length();i++ ){
            char i_char = password.charAt(i);
            // Every non-digit counts toward the alpha minimum. The minimum-new rule from
            // PasswordChecker is not applied here.
            if( Character.isDigit(i_char) ) nums++;
            else alphas++;
        }

        if( nums < min_nums ){
            password_field.setText("");
            verify_password_field.setText("");
            EclipseOptionPane.showErrorMessage("verifyPassword5", this, "Password have at least "+min_nums+" numeric characters." );
            password_field.requestFocus();
            return false;
        }


        if( alphas < min_alpha ){
            password_field.setText("");
            verify_password_field.setText("");
            EclipseOptionPane.showErrorMessage("verifyPassword6", this, "Password must have at least "+min_alpha+" non-numeric characters." );
            password_field.requestFocus();
            return false;
        }

        return true;    	
    }

    //-------------------------------------------------//
    // The following implements deferred save of hash. //
    //-------------------------------------------------//
    public boolean hasPendingUpdate(){
        return pendingUpdate != null;
    }

    public boolean hasState(){
        return hasPostedUpdate || hasPendingUpdate();
    }

    /**
     * With nothing pending this reports success; otherwise it sends the held hash and clears it
     * only on success.
     */
    public boolean commitPendingUpdate(){
        if (pendingUpdate==null){
            return true;
        }else {
            return updatePasswordImpl(pendingUpdate);
        }
    }

    public boolean isRecord(Initials record){
        // This compares by identity, so only the same Initials instance matches.
        return record == current_record;
    }

    private boolean close_ok=true;
    private String old_password;
    private int today;
    private int last_updated;
    private boolean changed = false;
    private String pendingUpdate=null;
    private SessionId sid = null;
    private boolean hasPostedUpdate=false;

    private static final Logger LOGGER = Logger.getLogger(PasswordMaint.class);
}
