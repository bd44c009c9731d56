/*
 * A modal logon dialog. logon resets the result flag and password, fills in the user name, and
 * shows the host with an encryption icon and tooltip. It then blocks in showAndWait until the
 * stage is hidden. Login and cancel both hide the stage, which calls the registered listener.
 * Callers then read wasLoginPressed, getUsername and getPassword. The preferences button disables
 * input until a latch from the preferences window reaches zero; a background worker watches the
 * latch, and the controls are re-enabled on the FX thread.
 */
package com.obnedor.fx;

import com.obnedor.EclipseOptionPaneUI;
import com.obnedor.client.webservicelocator.WebServiceLocator;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.util.EclipseIcon;

import java.util.concurrent.CountDownLatch;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

public class SolarLogon implements EclipseWindow
{
	private Stage solarLogon;
	private boolean loginPressed = false;
	private EventHandler<ActionEvent> listener;

	@FXML private Pane loginPane;
	@FXML private Label hostLabel;
	@FXML private Label userIcon;
	@FXML private Label passwordIcon;
	@FXML private TextField userNameField;
	@FXML private PasswordField passwordField;
	@FXML private Button loginButton;
	@FXML private Button cancelButton;
	@FXML private Button preferencesButton;

	public void setLogonListener(EventHandler<ActionEvent> listener)
	{
		this.listener = listener;
	}

	public void logon(String userName, String host, String port, boolean reset_fields)
	{
		// The flag is reset so a result from an earlier logon does not carry over. This call
		// returns only after the dialog is hidden.
		loginPressed = false;
		passwordField.setText("");
		if(reset_fields)
			resetFields();
		userNameField.setText(userName);
		// Focus goes to whichever field the user still needs to fill in.
		if(userNameField.getText().isEmpty())
			userNameField.requestFocus();
		else
			passwordField.requestFocus();

		hostLabel.setText(host+" "+port);
		// There are three tiers. A secure connection gets the safe icon. If the connection is not
		// secure but its type is "https:", it gets the weak icon. Anything else gets no icon.
		if(WebServiceLocator.isServerConnectionSecure())
		{
			hostLabel.setGraphic(EclipseIcon.SAFE_ENCRYPTED.createFXIconLabel());
			hostLabel.setTooltip(new Tooltip("Your connection is securely encrypted"));
		}
		else if("https:".equals(WebServiceLocator.getServerConnectionType()))
		{
			hostLabel.setGraphic(EclipseIcon.WEAK_ENCRYPTED.createFXIconLabel());
			hostLabel.setTooltip(new Tooltip("Your connection is encrypted, but the encryption is untrusted"));
		}
		else
		{
			hostLabel.setGraphic(null);
			hostLabel.setTooltip(new Tooltip("Your connection is not encrypted"));
		}

		show();
	}

	public void resetFields()
	{
		userNameField.clear();
		passwordField.clear();
	}
	
	@FXML
	protected void initialize()
	{
		hostLabel.setText("");
		userIcon.setGraphic(EclipseIcon.USER.createFXIconLabel("175%"));
		userIcon.setText("");
		passwordIcon.setGraphic(EclipseIcon.PASSWORD.createFXIconLabel("175%"));
		passwordIcon.setText("");
		passwordIcon.setTranslateX(-1);

		// Enter on a focused button runs the same handler as clicking it.
		loginButton.setOnKeyPressed(event->
		{
			if(event.getCode() == KeyCode.ENTER)
				handleLogin();
		});
		cancelButton.setOnKeyPressed(event->
		{
			if(event.getCode() == KeyCode.ENTER)
				handleCancel();
		});
		preferencesButton.setOnKeyPressed(event->
		{
			if(event.getCode() == KeyCode.ENTER)
				handlePreferences();
		});
	}
	
	@FXML
	protected void handleUserName()
	{
		// Changing the user name discards any typed password. Focus moves on only when a name is
		// present.
		passwordField.setText("");
		if(!userNameField.getText().isEmpty())
			passwordField.requestFocus();
	}

	@FXML
	protected void handlePassword()
	{
		login();
	}

	@FXML
	protected void handleLogin()
	{
		login();
	}

	@FXML
	protected void handleCancel()
	{
		loginPressed = false;
		resetFields();
		hide();
	}
	
	@FXML
	protected void handlePreferences()
	{
		// While preferences are open, login and both fields are disabled and the button is
		// highlighted. Cancel stays enabled.
		CountDownLatch closeLatch = EclipseMainWindowFX.openUserPreferences();
		loginButton.setDisable(true);
		preferencesButton.setStyle("-fx-background-color:#12C3F4");
		userNameField.setDisable(true);
		passwordField.setDisable(true);
		
		waitForClose(closeLatch);
	}
	
	private void waitForClose(CountDownLatch closeLatch)
	{
		new EclipseThreadWorker()
		{
			@Override
			protected Void run()
			{
				// The worker waits again after an interrupt, so the lockdown is cleared only once
				// the latch count reaches zero.
				while(closeLatch.getCount() > 0L)
				{
					try
					{
						closeLatch.await();
					}
					catch (InterruptedException e)
					{
						// Do nothing
					}
				}
				clearPreferencesLockdown();
				return null;
			}
		}.runLaterWithoutUI();
	}
	
	/**
	 * Called from the background worker, so the controls are updated through runLaterWithFXUI,
	 * since JavaFX controls must be changed on the FX thread.
	 */
	private void clearPreferencesLockdown()
	{
		new EclipseThreadWorker()
		{
			@Override
			protected Void run()
			{
				loginButton.setDisable(false);
				preferencesButton.setStyle("");
				userNameField.setDisable(false);
				passwordField.setDisable(false);
				userNameField.requestFocus();
				return null;
			}
		}.runLaterWithFXUI();
	}

	public void show()
	{
		solarLogon.showAndWait();
	}

	public void hide()
	{
		// The listener runs on every hide, from both login and cancel, so it must check
		// wasLoginPressed to tell them apart.
		solarLogon.hide();
		if(listener != null)
			listener.handle(new ActionEvent());
	}

	@Override
	public void registerStage(Stage stage)
	{
		solarLogon = stage;
	}

	@Override
	public Stage getStage()
	{
		return solarLogon;
	}

	@Override
	public String getFXMLFile()
	{
		return "solarlogin.fxml";
	}

	public void setHost(String hostname, String port_id)
	{
		// An empty host name leaves the label as it is. Otherwise the label becomes, for example,
		// "Host: srv (Port: 8080)", or just "Host: srv" when the port is empty.
		if(hostname.isEmpty())
			return;
		
		String text = "Host: "+hostname;
		if(!port_id.isEmpty())
			text += " (Port: "+port_id+")";

		hostLabel.setText(text);
	}

	private void login()
	{
		// The password is checked first, so an empty password returns silently even if the user
		// name is empty too.
		if(passwordField.getText().isEmpty())
			return;
		
		if(userNameField.getText().isEmpty())
		{
			EclipseOptionPaneUI.showErrorDialog("NoUserSpecified", this, "You must specify a user in order to logon!", "Solar Logon");
			userNameField.requestFocus();
			return;
		}
		
		// Mark the login as requested and close the dialog...
		loginPressed = true;
		
		// loginPressed is set before hide, so the listener that hide calls already sees true.
		hide();
	}
	
	public boolean wasLoginPressed()
	{
		return loginPressed;
	}

	public String getUsername()
	{
		return userNameField.getText();
	}
	
	public String getPassword()
	{
		// The fields keep their text after login hides the dialog, so the password can be read
		// here until the next logon or reset clears it.
		return passwordField.getText();
	}
}
