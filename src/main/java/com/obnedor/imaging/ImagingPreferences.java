/*
 * Edits imaging options that are stored as screen settings under the class name
 * "imaging.ImagingPreferences". Static getters read those settings for the rest of imaging, for
 * example Imaging reads popup mode and ImagingDialog reads close-dialog. Each check box starts
 * from the stored value for its id. OK writes "1" for checked and an empty string for unchecked,
 * while Cancel writes nothing.
 */
package com.obnedor.imaging;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.Tools;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputPanel;
import com.obnedor.userdefined.ScreenSettings;
import com.intuit.dms.client.uif.threading.AbstractThreadSafeRunner;
import com.intuit.dms.client.uif.threading.EventThreadRunner;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ImagingPreferences extends ContentPane implements ChangeListener
{
	/**
	 * The pane is offered only when the image viewing add-on is enabled.
	 */
	public boolean shouldShowPane(ContentPane parent)
	{
		return Imaging.isImageViewingEnabled();
	}

	private void setBox(EclipseCheckBox box, String id)
	{	
		// Checked boxes are stored as "1" and unchecked ones as an empty string; the getters turn
		// the stored value back into a boolean with Tools.uniBoolean.
		setScreenSetting(id, box.isSelected() ? "1" : "");			
	}

	public void actionPerformed(ActionEvent evt)
	{
		String command = evt.getActionCommand();

		if (command.equals("Cancel"))
			closeWindow();
		else if (command.equals("OK"))
		{
			// These ids must match the keys the static getters read, or a saved choice would never
			// be seen.
			setBox(file_size_box, "file_size");
			setBox(file_type_box, "file_type");
			setBox(popup_box, "popup");
			setBox(close_box, "close_dialog");

			closeWindow();
		}		
	}

	public void stateChanged(ChangeEvent evt)
	{
		EventThreadRunner.runMethod(new AbstractThreadSafeRunner()
		{
			public void run()
			{
				image_panel.doLayout();
			}
		});
	}
	
	/**
	 * Each getter calls initSettings before reading, so it can be called without an open
	 * preferences pane.
	 */
	public static boolean getShowFileSize()
	{
		String class_name = "imaging.ImagingPreferences";
		
		ScreenSettings.initSettings(class_name);

		return Tools.uniBoolean(ScreenSettings.getSetting("file_size", class_name));
	}

	public static boolean getShowFileType()
	{	
		String class_name = "imaging.ImagingPreferences";
		
		ScreenSettings.initSettings(class_name);

		return Tools.uniBoolean(ScreenSettings.getSetting("file_type", class_name));
	}

	/**
	 * No check box writes "altviewer", so this pane reads the setting but never changes it.
	 */
	public static boolean getAlternateViewer()
	{
		String class_name = "imaging.ImagingPreferences";
		
		ScreenSettings.initSettings(class_name);

		return Tools.uniBoolean(ScreenSettings.getSetting("altviewer", class_name));
	}

	public static boolean getDisplayAsPopup()
	{
		String class_name = "imaging.ImagingPreferences";
		
		ScreenSettings.initSettings(class_name);

		return Tools.uniBoolean(ScreenSettings.getSetting("popup", class_name));
	}

	public static boolean getCloseDialog()
	{	
		String class_name = "imaging.ImagingPreferences";
		
		ScreenSettings.initSettings(class_name);

		return Tools.uniBoolean(ScreenSettings.getSetting("close_dialog", class_name));
	}

	public void initContent()
	{
		setTitle("Imaging Preferences");

		setLayout(new BorderLayout());
		add(createBoxes(), BorderLayout.CENTER);
		add(createButtons(), BorderLayout.SOUTH);
	}

	private JPanel createBoxes()
	{
		file_size_box = getBox("Show file size", "file_size");
		file_type_box = getBox("Show file type", "file_type");
		popup_box = getBox("Display as popup", "popup");
		close_box = getBox("Close dialog on image view", "close_dialog");

		InputPanel panel = new InputPanel();
		panel.add(file_size_box);
		panel.add(file_type_box);
		panel.add(popup_box);
		panel.add(close_box);
		panel.setBorder(BorderFactory.createTitledBorder("Options"));

		return panel;
	}

	private EclipseCheckBox getBox(String text, String id)
	{
		// The id is passed along with the label, and the initial state is the stored setting for
		// that id converted to a boolean.
		return new EclipseCheckBox(id, 
								   text, 
								   Tools.uniBoolean(getScreenSetting(id)));
	}

	private JPanel createButtons()
	{
		EButton ok_button,
			     cancel_button;

		ok_button = new EButton("", "OK", 'O', this);
		cancel_button = new EButton("", "Cancel", 'C', this);

		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		panel.add(ok_button);
		panel.add(cancel_button);

		return panel;
	}

	private EclipseCheckBox file_size_box,
						    file_type_box,
						    popup_box,
						    close_box;

	private JPanel image_panel;
}
