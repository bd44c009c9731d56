package com.obnedor.fx;

import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.userdefined.ScreenSettings;
import com.intuit.dms.framework.logging.Logger;

import java.awt.event.ActionListener;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import javax.resource.ResourceException;

/**
 * The content pane class for the JavaFX UI.
 */
public class ContentPaneFX extends BorderPane implements EclipseWindow, InputChangeListener, ActionListener, EventHandler<ActionEvent>
{
	
	private String title = "";
	private String returnValue = "";
	private boolean should_init = true;
	private Stage parentStage;

	private static final Logger LOGGER = Logger.getLogger( ContentPaneFX.class );

	/**
	 * Constructor
	 * 
	 * @param title - the title of this eclipse window
	 */
	public ContentPaneFX(String title)
	{
		this.setTitle(title);
	}

	public void setTitle(String title)
	{
		this.title = title;

		if (parentStage != null)
		{
			parentStage.setTitle(title);
		}
	}

	public String getTitle()
	{
		return title;
	}

	public String getReturnValue()
	{
		return returnValue;
	}

	public void setReturnValue(String ret)
	{
		returnValue = ret;
	}

	public void closeWindow()
	{
		closeWindow(true);
	}

	public void closeWindow(boolean do_close_ok_check)
	{
		// With the check on, a subclass returning false from windowCloseAllowed keeps the window
		// open.
		if (do_close_ok_check == true && windowCloseAllowed() == false)
		{
			return;
		}

		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker<Void>()
		{
			@Override
			public Void run()
			{
				// Runs on the FX thread; registerStage must have been called first or getStage is
				// null.
				getStage().close();
				return null;
			}
		});
	}

	public String getScreenSetting(String key)
	{
		String screen_id = getScreenSettingID();
		return ScreenSettings.getSetting(key, screen_id);
	}

	public void setScreenSetting(String key, String setting_data)
	{
		ScreenSettings.setSetting(key, getScreenSettingID(), setting_data);
	}

	public void saveScreenSettings()
	{
		ScreenSettings.saveSettings(getScreenSettingID());
	}

	public void initScreenSettings()
	{
		ScreenSettings.initSettings(getScreenSettingID());
	}

	/**
	 * The screen setting id is the class name with its first 15 characters cut off.
	 */
	public String getScreenSettingID()
	{
		// Throws when the class name is shorter than 12 characters; renaming or moving a subclass
		// changes its id and so the settings it reads.
		String class_name = this.getClass().getName().substring(12);
		return class_name;
	}

	/**
	 * Empty.  Can be overridden in child classes.
	 * 
	 */
	public void initContent()
	{
	}

	/**
	 * Always true.  Can be overridden in child classes.
	 * 
	 * @param parent - the parent of this eclipse window
	 */
	public boolean shouldShowPane(EclipseWindow parent)
	{
		return true;
	}

	/**
	 * Returns true only on the first call.
	 */
	public final boolean shouldInit()
	{
		// Clears the flag, so every later call returns false even if initialization failed.
		boolean result = should_init;
		should_init = false;
		return result;
	}

	//---------------------------------------------------------------

	/**
	 * Default action performed method.
	 *
	 * @param evt - the action event for this action
	 */
	public void actionPerformed(ActionEvent evt)
	{
		//Empty
	}

	//---------------------------------------------------------------

	/**
	 * The action handler for this JavaFX panel
	 */
	@Override
	public final void handle(ActionEvent evt)
	{
		// Routes JavaFX action events to the overridable actionPerformed, which is why handle is
		// final.
		this.actionPerformed(evt);
	}

	public boolean windowCloseAllowed()
	{
		return true;
	}

	public void stageOpened(WindowEvent event)
	{
	}

	public void stageClosed(WindowEvent event)
	{
	}

	@Override
	public String getFXMLFile()
	{
		return null;
	}

	@Override
	public void registerStage(Stage stage)
	{
		parentStage = stage;

		try
		{
			// A missing icon is only logged; the stage handlers below are still registered.
			parentStage.getIcons().add(EclipseMainWindowFX.getDefaultIconFX());
		}
		catch (ResourceException ex)
		{
			LOGGER.error(ex.getMessage(), ex);
		}

		// Each registerStage call adds another pair of handlers, so registering the same stage
		// twice fires stageOpened and stageClosed twice.
		parentStage.addEventHandler( WindowEvent.WINDOW_SHOWN, new EventHandler<WindowEvent>()
		{
			@Override
			public void handle(WindowEvent event)
			{
				stageOpened(event);
			}
		});

		parentStage.addEventHandler( WindowEvent.WINDOW_HIDDEN, new EventHandler<WindowEvent>()
		{
			@Override
			public void handle(WindowEvent event)
			{
				stageClosed(event);
			}
		});
	}

	@Override
	public Stage getStage()
	{
		return parentStage;
	}

	@Override
	public void actionPerformed(java.awt.event.ActionEvent e)
	{
	}

	@Override
	public void inputValueChanged(InputChangeEvent evt)
	{
	}
	

}
