/*
 * Edits the connection settings held in the ECC.SETTINGS control record: a user name, a password
 * and a host URL, plus a button that tests the URL. loadData reads the record into oldRec and a
 * working copy newRec. Input-change events copy user name and URL edits into newRec, while the
 * password is only compared against the record and is written into newRec at save time.
 * windowCloseAllowed and saveData compare the two records to decide whether anything must be
 * written. After a write, oldRec is replaced by a copy of newRec so that later comparisons start
 * from the saved state.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.inputs.EPasswordField;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ECCGeneralSettings extends ContentPane implements KeyListener
{
	private static final long serialVersionUID = 71057687231955337L;
	/**
	 * Record as last read or saved; comparing it with newRec is how unsaved edits are detected.
	 */
	private EDynArray oldRec;
	private EDynArray newRec;
	private ContentPane parent;
	
	private InputField userName;
	private EPasswordField password;
	private InputField hostUrlForEccApi;
	private EButton testConnection;
	
	public ECCGeneralSettings(ContentPane parent) 
	{
		this.parent = parent;
		JPanel defaultPanel = createDefaultPanel();
            
        // Placing the form at NORTH of a BorderLayout panel keeps it at its preferred height
        // inside the scroll pane instead of stretching it.
        JPanel panel = new JPanel(new BorderLayout());
        setLayout(new BorderLayout());
        panel.add(defaultPanel, BorderLayout.NORTH);
		add(BorderLayout.CENTER, new JScrollPane(panel));
		loadData();
	}
	
	private JPanel createDefaultPanel()
	{
		InputPanel ip = new InputPanel();
		
		userName = new InputField("username", null, -1, true);
		password = new EPasswordField("password", 15);
		hostUrlForEccApi = new InputField("Eclipse host URL for ECC connection", null, -1, true);
		testConnection = new EButton("testConnection", "Test Connection", 'T', this);
		userName.addInputChangeListener(this);
		// The password field reports keystrokes rather than input changes, so its edits never
		// reach newRec until saveData runs; keyTyped also caps its length.
		password.addKeyListener(this);
		hostUrlForEccApi.addInputChangeListener(this);
		
		ip.add("Username", userName);
		ip.add("Password", password);
		JPanel urlPanel = new JPanel(new BorderLayout());
		urlPanel.add(hostUrlForEccApi);
		urlPanel.add(testConnection, BorderLayout.EAST);
		ip.add("Eclipse host URL for ECC connection", urlPanel);
		
		JLabel label = new JLabel("Connection Settings");
		LabelBorder lb = new LabelBorder(this, label, 2);
		ip.setBorder(BorderFactory.createCompoundBorder(lb, BorderFactory.createEmptyBorder(0, 5, 0, 5)));
		
		return ip;
	}

	public void loadData()
	{
		// control record attributes: 39 = host URL, 41 = user name, 42 = password
		oldRec = Tools.readControlRecord("ECC.SETTINGS");
		newRec = new EDynArray(oldRec);
		userName.setDisplayString(oldRec.get(41).toString());
		password.setText(oldRec.get(42).toString());
		hostUrlForEccApi.setDisplayString(oldRec.get(39).toString());
		// The URL is stored both as the field's display string and as its ID.
		hostUrlForEccApi.setID(oldRec.get(39).toString());
	}
	
	public void updateOldRec()
	{
		// Called after a successful write so that oldRec equals newRec again and isPasswordChanged
		// compares against the password just saved.
		oldRec = new EDynArray(newRec);
	}
	
	public void inputValueChanged(InputChangeEvent evt)
	{
		Object src = evt.getSource();
		
		// Only the user name and URL are mirrored into newRec, as attributes 41 and 39; events
		// from any other source are ignored.
		if(src.equals(userName))
		{
			newRec.set(41, userName.getDisplayString());
		}
		else if(src.equals(hostUrlForEccApi))
		{
			newRec.set(39, hostUrlForEccApi.getDisplayString());
		}
	}
	
	public boolean windowCloseAllowed()
	{
		// When required fields fail, the window stays open before any save prompt is shown.
		if(!checkRequiredFields())
		{
			return false;
		}
		
		if(!oldRec.equals(newRec) || isPasswordChanged())
		{
			int retVal = saveData();
			// saveData returns 0 when required fields fail after the reason prompt, which keeps
			// the window open; any other result lets it close.
			if(retVal == 0)
			{
				return false;
			}
		}
		return true;
	}
	
	public int saveData()
	{
		// 3 means nothing is left to save
		if(oldRec.equals(newRec)&& !isPasswordChanged())
		{
			return 3;
		}
		
		// prompt for reason for change
		StringBuffer reason = new StringBuffer();
		int res = EclipseOptionPane.showReasonForChangeDialog("reasonForChangeECC", parent, false, reason);
		// A No or Cancel answer is passed back unchanged and nothing is written.
		if(res == EclipseOptionPane.NO_OPTION || res == EclipseOptionPane.CANCEL_OPTION)
		{
			return res;
		}

		// verify required fields
		if(!checkRequiredFields())
		{
			return 0;
		}
		
		// update
		String changeReason = reason.toString();
		// An empty reason is recorded as "**".
		if(changeReason.equals(""))
			changeReason = "**";
		
		if(isPasswordChanged())
		{
			// The typed password enters newRec only here, so oldRec and newRec can be equal while
			// a password change is still pending.
			newRec.set(42, password.getText());
		}
		Tools.updateRecord(parent, "ECC.SETTINGS", newRec, oldRec, false, changeReason, "CONTROL", false, true);
		updateOldRec();
		return 3;
		
	}

	public void actionPerformed(ActionEvent evt)
	{
		String cmd = evt.getActionCommand();
		if(cmd.equals("Test Connection"))
		{
	        try
			{
	        	// The URL tested is the one currently displayed, so unsaved edits can be checked
	        	// before saving.
	        	String url = hostUrlForEccApi.getDisplayString();
				if(url != null && !url.isEmpty())
				{
					// Argument 0 carries the URL in, and argument 1 carries back the status text
					// shown to the user.
					EclipseSubroutine subr = new EclipseSubroutine("ECC.TEST.CONNECTION", 2);
					subr.setArg(0, url);
		            subr.call();
					String response = subr.getArg(1);
					EclipseOptionPane.showMessageDialog("connectionStatus", parent, response);
				}
				else
				{
					EclipseOptionPane.showMessageDialog("invalidUrl", parent, "Please enter the URL, it can't be blank.");
				}
				
			}
			catch(Exception e)
			{
				// Failures are only printed; no dialog is shown.
				e.printStackTrace();
			}
		}
	}

	public void keyTyped(KeyEvent e)
	{
		Object src = e.getSource();
		if(src.equals(password))
		{
			if(e.getKeyChar() == '\n')
			{
				// Enter moves focus on to the URL field.
				hostUrlForEccApi.requestFocus();
			}
			// limit the password to 15 characters, still allowing delete and backspace
			if(password.getPassword().length >= 15)
			{
				if(e.getKeyChar() != '\u007F' && e.getKeyChar() != '\b')
				{
					e.consume();
				}
				
			}
		}
	}

	public void keyPressed(KeyEvent e){}

	public void keyReleased(KeyEvent e){}
	
	private boolean isPasswordChanged()
	{
		// Compares attribute 42 of the last read or saved record with the field's current text.
		return !oldRec.get(42).equals(password.getText());
	}
}
