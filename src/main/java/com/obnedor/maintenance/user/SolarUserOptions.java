package com.obnedor.maintenance.user;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Initials;
import com.obnedor.inputs.EPasswordField;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.login.EclipseLoginService;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
* This class is used to display a series of options for the user record.
*
* It is set up to update the contents of the record once the options are obtained.
*
* @option Solar User Options
*/
public class SolarUserOptions
    extends ContentPane
    implements ActionListener, InputChangeListener
{
    /**
     * Constructor
     *
     * @option Solar User Options
     * @param current_rec - the current user record (I)
     * @option Solar User Options
     */
    public SolarUserOptions(Initials current_rec)
    {
    current_record = current_rec;
    }

    /**
     * The event handler for buttons (OK and Cancel)
     *
     * @option Solar User Options
     * @param ev - the button press action event (I)
     * @option Solar User Options
     */
    public void actionPerformed(ActionEvent ev)
    {
    String cmd = ev.getActionCommand();

    // Any command other than "OK" closes the window without writing back, so the record keeps its
    // prior values unless OK is pressed.
    if (cmd.equals("OK")) {
        update();
        closeWindow();
    }
    else closeWindow();
    }

    /**
     * The input change event for the Windows User field value change
     *
     * @option Solar User Options
     * @param evt - the input change event
     * @option Solar User Options
     */
    public void inputValueChanged(InputChangeEvent evt) {
		Object src = evt.getSource();

		// Only the Windows User field is listened to; other sources are ignored.
		if (src == winuser_input) {
			updateWindowsUser(evt.getNewDisplayString(), evt.getOldDisplayString());
		}
    }
    
    /**
     * Update the Windows User status
     *
     * @option Solar User Options
     * @param new_value - the new value to set
     * @param old_value - the old value to set if the validation fails
     * @option Solar User Options
     */
    private void updateWindowsUser(String new_value, String old_value) {
		// Clearing the Windows User disables and clears the dependent domain and checkbox
		// settings, so they cannot be saved against an empty user.
		if (new_value.isEmpty()) {
			windomain_input.setEnabled(false);
			direct_login.setEnabled(false);
			ldap_only.setEnabled(false);
			windomain_input.setValue("", "", false);
			direct_login.setSelected(false);
			ldap_only.setSelected(false);
		} else {
			// The host routine takes three arguments: the user ID, the proposed Windows User, and
			// an output slot that comes back non-empty with the ID of the user already holding
			// that name.
			EclipseSubroutine subr = new EclipseSubroutine("SOLAR.VERF.WIN.UNIQUE", 3);
			
			subr.setArg(0, current_record.getID());
			subr.setArg(1, new_value);
			
			try {
				subr.call();
				
			    if (!subr.getArg(2).isEmpty()) {
					EclipseOptionPane.showErrorMessage("user_error", this, "The Windows User \"" + new_value + "\" is already assigned to \"" + subr.getArg(2) + "\"!");
					
					// Restoring the old value with change notification off avoids re-entering this
					// listener and repeating the host check.
					winuser_input.setValue(old_value, old_value, false);
					winuser_input.requestFocus();
					
					return;
				}
			} catch (SessionException e) {
				String message = "Unable to call SOLAR.VERF.WIN.UNIQUE on the host to verify unique Windows User!";
				
				LOGGER.error(message, e);

				EclipseOptionPane.showErrorMessage("host_error", this, message);

				// A failed host call is treated like a duplicate: the old value is restored, so an
				// unverified name is never accepted.
				winuser_input.setValue(old_value, old_value, false);
				winuser_input.requestFocus();
				
				return;
			}

			// The dependent settings are enabled only after the host check passes.
			windomain_input.setEnabled(true);
			direct_login.setEnabled(true);
			ldap_only.setEnabled(true);
			windomain_input.requestFocus();
		}
		
	    // With IdP on, the direct-login and LDAP-only options stay off no matter what the Windows
	    // User holds.
	    if (idp_enabled) {
			disableLdapAdditionalSettings();
	    }
    }
    
    /**
     * Transfer values to the user record.
     *
     * @option Solar User Options
     * @option Solar User Options
     */
    private void update()
    {
    EDynArray sounds = new EDynArray();

    // Sound choices are packed into one multi-valued field in the order messages, queues, reports,
    // toolbar; frameOpened reads them back in the same positions.
    sounds.set(1, 1, message_input.getID());
    sounds.set(1, 2, queue_input.getID());
    sounds.set(1, 3, report_input.getID());
    sounds.set(1, 4, toolbar_input.getID());

    current_record.setField(Initials.JAVA_SOUNDS, sounds.toString());

    current_record.setField(Initials.WINDOWS_USER, winuser_input.getID());
    current_record.setField(Initials.WINDOWS_DOMAIN, windomain_input.getID());
    current_record.setField(Initials.ELC_USER, ELCuser_input.getID());
	current_record.setField(Initials.ELC_PASSWORD,ELCPass_input.getEncryptedPassword());
	// With IdP on, the direct-login and LDAP-only fields are left untouched in the record, as the
	// checkboxes are forced off.
	if (!idp_enabled) {
		current_record.setField(Initials.WINDOWS_DIRECT, direct_login.isSelected() ? "1" : "");
		// LDAP-only is written only when LDAP is enabled, so an existing value survives when it is
		// not.
		if (ldap_enabled) current_record.setField(Initials.LDAP_LOGIN_ONLY, ldap_only.isSelected() ? "1" : "");
	}
    }

    /**
     * Display values from the user record.
     *
     * @option Solar User Options
     * @param ev - the frame open event (I)
     * @option Solar User Options
     */
    public void frameOpened(EclipseFrameEvent ev)
    {
    EDynArray sounds = current_record.getField(Initials.JAVA_SOUNDS);

    message_input.setValue(sounds.get(1, 1));
    queue_input.setValue(sounds.get(1, 2));
    report_input.setValue(sounds.get(1, 3));
    toolbar_input.setValue(sounds.get(1, 4));
    windomain_input.setValue(current_record.getField(Initials.WINDOWS_DOMAIN));
    winuser_input.setValue(current_record.getField(Initials.WINDOWS_USER));
    ELCuser_input.setValue(current_record.getField(Initials.ELC_USER));
    ELCPass_input.setText(Tools.decryptPassword(current_record.getField(Initials.ELC_PASSWORD).toString()));
    // With no Windows User, the dependent controls stay disabled as set in initContent and their
    // stored values are not shown.
    if (winuser_input.getDisplayString().isEmpty()) return;
    windomain_input.setEnabled(true);
    direct_login.setEnabled(true);
    direct_login.setSelected(current_record.getField(Initials.WINDOWS_DIRECT).toBoolean());
    ldap_only.setSelected(current_record.getField(Initials.LDAP_LOGIN_ONLY).toBoolean());
    // LDAP-only stays disabled unless LDAP is enabled, though its stored value is still displayed.
    if (ldap_enabled) ldap_only.setEnabled(true);
    if (idp_enabled) {
		disableLdapAdditionalSettings();
    }
    }
    
    private void disableLdapAdditionalSettings() {
		// The checkbox changes are queued on the Swing UI thread so that they run after any
		// pending enable calls, such as the ones just made in frameOpened.
		new EclipseThreadWorker() {
			@Override
			protected Void run() {
				direct_login.setSelected(false);
				ldap_only.setSelected(false);
				direct_login.setEnabled(false);
				ldap_only.setEnabled(false);
				direct_login.setToolTipText("Unavailable as IdP is enabled");
				ldap_only.setToolTipText("Unavailable as IdP is enabled");
				return null;
			}
		}.runLaterWithSwingUI();
    }
    

    /**
     * Add the GUI components in the right order
     *
     * @option Solar User Options
     * @option Solar User Options
     */
    public void initContent()
    {
    Validation sound_validation = new Validation("F:SOLAR.UPLOADED.SOUNDS", "");

    toolbar_input = new InputField("toolbar",
                       new Validation("WORK.MISC,,,TOOLBAR~", "WORK.MISC,,,TOOLBAR~"),
                       15, true);
    message_input = new InputField("message_input", sound_validation, -1, true);
    report_input = new InputField("report_input", sound_validation, -1, true);
    queue_input = new InputField("queue_input", sound_validation, -1, true);
    windomain_input = new InputField("domain_input", null, -1, true);
    winuser_input = new InputField("user_input", null, -1, true);
    direct_login = new EclipseCheckBox("direct_login", "Enable Windows Direct Login");
    ldap_only = new EclipseCheckBox("ldap_only", "Only Allow LDAP Login to Solar Eclipse");


    winuser_input.addInputChangeListener(this);
    windomain_input.setEnabled(false);
    direct_login.setEnabled(false);
    ldap_only.setEnabled(false);
    top = new InputPanel();

    top.add("Custom Toolbar Template", toolbar_input);

    top.setBorder(BorderFactory.createTitledBorder(""));

    JPanel centerPanel = new JPanel(new BorderLayout());

    InputPanel bottom = new InputPanel();

    bottom.add("Messages", message_input);
    bottom.add("Job Queues", queue_input);
    bottom.add("Reports", report_input);

    bottom.setBorder(BorderFactory.createTitledBorder("Notification Sounds"));

    InputPanel windowsLogon = new InputPanel();

    windowsLogon.add("Windows User", winuser_input);
    windowsLogon.add("Windows Domain", windomain_input);
    windowsLogon.add(direct_login);
    windowsLogon.add(ldap_only);


    windowsLogon.setBorder(BorderFactory.createTitledBorder("Windows Login Credentials and Options"));

    InputPanel ELCLogon = new InputPanel();

    ELCuser_input = new InputField("ELCuser_input", null, -1, true);
    ELCPass_input = new EPasswordField("ELCPass_input");

    ELCLogon.add("ELC User", ELCuser_input);
    ELCLogon.add("ELC Password", ELCPass_input);

    ELCLogon.setBorder(BorderFactory.createTitledBorder("Epicor Eclipse Learning Center Credentials"));
    // The login-service flags are read here, before frameOpened and update use them; until then
    // both are false.
    ldap_enabled = EclipseLoginService.getInstance().isLDAPEnabled();
    idp_enabled = EclipseLoginService.getInstance().isIdpEnabled();

    centerPanel.add(bottom, "North");
    centerPanel.add(windowsLogon, "Center");
    centerPanel.add(ELCLogon, "South");

    JPanel buttons = new JPanel();

    EButton ok = new EButton("", "OK");
    ok.addActionListener(this);
    ok.setMnemonic('O');

    EButton cancel = new EButton("", "Cancel");
    cancel.addActionListener(this);
    cancel.setMnemonic('C');

    buttons.add(ok);
    buttons.add(cancel);

    setLayout(new BorderLayout());

    add(top, "North");
    add(centerPanel, "Center");
    add(buttons, "South");

    pack();

    setTitle("Solar Eclipse User Maintenance - " + current_record.getID());
    }

    /**
     * A reference to the current record
     *
     * @option Solar User Options
     * @option Solar User Options
     */
    private Initials current_record;

    /**
     * The inputs for the toolbar, notification sounds and login information
     *
     * @option Solar User Options
     * @option Solar User Options
     */
    private InputField toolbar_input, message_input, report_input, queue_input, windomain_input, winuser_input, ELCuser_input;
    
    private EPasswordField ELCPass_input;

    private EclipseCheckBox direct_login;
    private EclipseCheckBox ldap_only;
    private boolean ldap_enabled = false;
    private boolean idp_enabled = false;
    
    /**
     * The top part of the panel
     *
     * @option Solar User Options
     * @option Solar User Options
     */
    private InputPanel top;

	private static final Logger LOGGER = Logger.getLogger(SolarUserOptions.class);
	
}
