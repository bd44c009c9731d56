/*
 * Views or edits one additional-resource record whose attached file is stored as Base64 text. The
 * constructor fixes the mode. frameOpened then either starts an empty record for a new item or
 * loads an existing one through SOLAR.ADDL.READ.ITEM in a background job, and setFields copies the
 * record into the inputs. Assign Resource reads a chosen file, encodes it and fills in any blank
 * name, path, type and description. OK validates with okToUpdate. updateRecordData then copies the
 * inputs back into the record, and SOLAR.ADDL.UPDATE.ITEM receives the old and new record values
 * and the old and new resource text. The return value stays CANCELED unless that update succeeds.
 */
package com.obnedor.release.versioncontrol;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.ThreadManager;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.SolarAddlInfo;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.system.EFileChooser;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JPanel;

import org.apache.commons.codec.binary.Base64;

public class SolarAddlMaintenance extends ContentPane {
	private InputField idField;

	private InputField updateUserField;

	private InputField updateTimeField;

	private DateInput updateDateField;

	private InputField descriptionField;

	private InputField typeField;

	private InputField relativePathField;

	private InputField fileNameField;

	private TextAreaInput notesField;

	/**
	 * A new item is sent with the ID "New", and its form hides the update-audit fields.
	 */
	private boolean isNewItem;

	private String initID;

	/**
	 * Holds both the loaded and the edited values; the update sends getOldValue and getValue side
	 * by side.
	 */
	private SolarAddlInfo recordData;

	/**
	 * Base64 text of the assigned file; null for a new item until a file is assigned.
	 */
	private String newResourceData;

	/**
	 * The resource text as loaded; null for a new item and sent as "" in that case.
	 */
	private String oldResourceData;

	public SolarAddlMaintenance(String id, boolean viewOnly, boolean newItem) {
		super("Solar Additional Resource Maintenance");

		// A view-only pane has no OK button, so a new item could never be saved.
		if (viewOnly && newItem) {
			throw new RuntimeException("You cannot create a new item when view only is true!");
		}

		this.isNewItem = newItem;
		this.setViewOnly(viewOnly);

		if (isNewItem) {
			this.initID = "New";
		} else {
			this.initID = id;
		}

	}

	public void frameOpened(EclipseFrameEvent e)

	{
		// Any close that is not a successful update reports CANCELED.
		setReturnValue(CANCELED);

		if (isNewItem) {
			recordData = new SolarAddlInfo("", new EDynArray(), true, false);

			newResourceData = null;
			oldResourceData = null;

			setFields();
		} else {
			downloadData();
		}
	}

	public void downloadData()

	{
		setBusy(true);

		// The read runs off the event thread; busy is cleared once downloadDataImpl returns.
		ThreadManager.startJob("SolarAddlMaintenance.downloadData()", new Runnable() {
			public void run() {
				downloadDataImpl();
				setBusy(false);
			}
		});
	}

	protected void downloadDataImpl() {
		try {
			EclipseSubroutine subr = new EclipseSubroutine("SOLAR.ADDL.READ.ITEM", 5);

			// Inputs are the ID (0) and view-only flag (3); outputs are the record (1), the
			// resource text (2) and an error message (4).
			subr.setArg(0, initID);
			subr.setArg(3, isViewOnly());

			subr.call();

			EDynArray newRec = new EDynArray(subr.getArg(1));

			String errorMessage = subr.getArg(4);
			if (!errorMessage.equals("")) {
				EclipseOptionPane.showErrorMessage("downloadDataImpl", this, errorMessage);
				setBusy(false);
				closeWindow(false);
			}

			recordData = new SolarAddlInfo(initID, newRec, false, isViewOnly());

			// Both start as the same downloaded text, so they differ only after a new file is
			// assigned.
			newResourceData = subr.getArg(2);
			oldResourceData = subr.getArg(2);

			setFields();
		} catch (SessionException e) {
			String msg = "Error encountered while calling SOLAR.ADDL.READ.ITEM.";
			String addlInfo = ErrorLogDialog.showDialog(SolarAddlMaintenance.this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);

			setBusy(false);
			closeWindow(false);
		}
	}

	protected void setFields()

	{
		if (isNewItem)
			idField.setValue("Unassigned - New Item");
		else
			idField.setValue(this.initID);

		EDynArray timeValue = new EDynArray();
		timeValue.set(1, recordData.getField(SolarAddlInfo.UPDATED_TIME));
		// Value 1 keeps the raw time and value 2 its converted form, built from the text before
		// the first "." only; for a raw "43200.5" just "43200" is converted.
		timeValue.set(2, ToolsDateTime.convertEclipseTime(Tools.field(timeValue.toString(1), ".", 1)));

		updateUserField.setValue(recordData.getField(SolarAddlInfo.UPDATED_USER));
		updateDateField.setID(recordData.getField(SolarAddlInfo.UPDATED_DATE));
		updateTimeField.setValue(timeValue);

		descriptionField.setValue(recordData.getField(SolarAddlInfo.DESCRIPTION));
		typeField.setValue(recordData.getField(SolarAddlInfo.TYPE));
		relativePathField.setValue(recordData.getField(SolarAddlInfo.RELATIVE_PATH));
		fileNameField.setValue(recordData.getField(SolarAddlInfo.FILE_NAME));

		notesField.setID(recordData.getField(SolarAddlInfo.NOTES));

	}

	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();

		// The view-only Close button and the Cancel button both lead to cancelUpdate.
		if (command.equals("Close"))

		{
			cancelUpdate();
		} else if (command.equals("Cancel"))

		{
			cancelUpdate();
		} else if (command.equals("Assign Resource"))

		{
			assignResource();
		} else if (command.equals("OK"))

		{
			updateResource();
		}
	}

	protected void cancelUpdate()

	{
		setReturnValue(CANCELED);
		closeWindow(false);
	}

	protected void assignResource()

	{
		setBusy(true);

		EFileChooser chooser;
		// The setting holds the full path of the last chosen file and is cut back to its directory
		// to start the chooser there.
		String lastPath = getScreenSetting("lastPath");

		if (lastPath != null && !lastPath.equals("")) {
			int loc = lastPath.lastIndexOf(File.separator);

			// For "/a/b/x.gif" the start directory becomes "/a/b"; a path whose only separator is
			// at index 0 is used unchanged.
			if (loc > 0 && loc < lastPath.length())
				lastPath = lastPath.substring(0, loc);

			chooser = new EFileChooser(lastPath, SolarAddlMaintenance.class);
		} else
			chooser = new EFileChooser(SolarAddlMaintenance.class);

		chooser.setMultiSelectionEnabled(false);

		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();

			// The full path including the file name is stored; the trimming above happens on the
			// next use.
			setScreenSetting("lastPath", file.getAbsolutePath());

			try {
				int length = (int) file.length();
				byte[] file_bytes = new byte[length];

				FileInputStream file_stream = new FileInputStream(file);
				BufferedInputStream in_stream = new BufferedInputStream(file_stream);

				// read the file into a byte array
				try {
					in_stream.read(file_bytes);
				} finally {
					in_stream.close();
				}

				// encode it to text
				byte[] data = Base64.encodeBase64(file_bytes, true);

				for (int j = 0; j < data.length; j++) {
					if (data[j] == 10)
						data[j] = (byte) 254;
				}

				newResourceData = new String(data);

				// Each default below fills a field only when it is blank, so values the user
				// already typed are kept.
				if (this.fileNameField.getID().equals(""))
					fileNameField.setValue(file.getName());

				if (this.relativePathField.getID().equals("")) {
					String path = file.getAbsolutePath(); // getting the full
					// path
					String temp = "com" + File.separator + "obnedor";
					// Keeps only the part of the path from com/obnedor up to the directory,
					// without the file name. If that segment is not found, the full path,
					// including the file name, is kept.
					int loc = path.indexOf(temp);
					// The kept part ends in a separator, so the sound and image checks below match
					// on directory names.
					if (loc >= 0)
						path = path.substring(loc, path.length() - file.getName().length());

					relativePathField.setValue(path);
					if (path.indexOf("com.obnedor.sounds".replace('.', File.separatorChar)) > -1
							&& this.descriptionField.getID().equals(""))
						this.descriptionField.setValue("Standard Sound");
					if (path.indexOf("com.obnedor.images".replace('.', File.separatorChar)) > -1
							&& this.descriptionField.getID().equals(""))
						this.descriptionField.setValue("Standard Image");
				}
				// Only exact lower- or upper-case extensions match; a name ending ".Gif" leaves
				// Type blank.
				if (typeField.getID().equals("")) {

					String name = file.getName();
					if (name.endsWith(".wav") || name.endsWith(".WAV"))
						typeField.setValue("Sound");
					else if (name.endsWith(".gif") || name.endsWith(".GIF"))
						typeField.setValue("Image");

				}

			} catch (IOException e) {
				// newResourceData is assigned only after a successful read and encode, so a failed
				// read keeps the previous resource.
				String msg = "The resource has NOT been updated!";
				String addlInfo = ErrorLogDialog
						.showDialog(SolarAddlMaintenance.this, msg, CLASS_NAME, e);
				LOGGER.error(msg, e, addlInfo);

				setBusy(false);
				return;
			}
		}

		setBusy(false);
	}

	protected void updateResource()

	{
		// validate
		if (!okToUpdate())
			return;

		setBusy(true);

		ThreadManager.startJob("SolarAddlMaintenance.updateResource()", new Runnable() {
			public void run() {
				boolean result = updateResourceImpl();
				if (result)

				{
					// On success the window closes on the event thread; on failure it stays open
					// so the user can correct and retry.
					ThreadManager.invokeOnEventThread(new Runnable() {
						public void run() {
							setReturnValue(UPDATED);
							setBusy(false);
							closeWindow(false);
						}
					});
				} else
					setBusy(false);
			}
		});
	}

	protected boolean updateResourceImpl()

	{
		// The inputs must be copied into the record first, or the update would send stale values.
		updateRecordData();

		try {
			EclipseSubroutine subr = new EclipseSubroutine("SOLAR.ADDL.UPDATE.ITEM", 6);

			subr.setArg(0, initID);
			subr.setArg(1, recordData.getOldValue());
			subr.setArg(2, recordData.getValue());
			subr.setArg(3, (oldResourceData == null ? "" : oldResourceData));
			subr.setArg(4, (newResourceData == null ? "" : newResourceData));

			subr.call();

			String errorMessage = subr.getArg(5);

			// An empty error message is the only success signal.
			if (errorMessage.equals(""))
				return true;

			EclipseOptionPane.showErrorMessage("updateResourceImpl", this, errorMessage);

			return false;
		} catch (SessionException e) {
			String msg = "Error encountered while calling SOLAR.ADDL.UPDATE.ITEM.";
			String addlInfo = ErrorLogDialog.showDialog(SolarAddlMaintenance.this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);

			return false;
		}
	}

	public boolean windowCloseAllowed()

	{
		// always allow close for readOnly records
		if (isViewOnly())
			return true;

		// Refreshing from the inputs first lets isChanged see edits made on screen.
		updateRecordData();

		// They may just be cancelling without any data changes to wish to
		// close
		if (newResourceData != oldResourceData || recordData.isChanged()) {
			String message = "Abort current changes?";
			int result = EclipseOptionPane.showConfirmDialog("windowCloseAllowed", this, message, this
					.getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);

			if (result != EclipseOptionPane.YES_OPTION)
				return false;
		}

		return true;
	}

	public boolean okToUpdate()

	{
		// check required and validate fields

		if (!checkRequiredFields())
			return false;

		// A new item cannot be saved without a resource; for an existing item with none, saving
		// needs an OK on the warning.
		if (newResourceData == null || newResourceData.equals("")) {
			if (isNewItem) {
				String message = "You must assign a resource before updating!";
				EclipseOptionPane.showErrorMessage("okToUpdate(1)", this, message);
				return false;
			} else {
				String message = "There is no resource assigned to this item!";
				int result = EclipseOptionPane.showConfirmDialog("okToUpdate(2)", this, message,
						this.getTitle(), EclipseOptionPane.OK_CANCEL_OPTION, EclipseOptionPane.WARNING_MESSAGE);

				if (result != EclipseOptionPane.OK_OPTION)
					return false;
			}
		}

		return true;
	}

	protected void updateRecordData()

	{
		recordData.setField(SolarAddlInfo.UPDATED_USER, updateUserField.getID());
		recordData.setField(SolarAddlInfo.UPDATED_DATE, updateDateField.getEclipseDate());
		recordData.setField(SolarAddlInfo.UPDATED_TIME, updateTimeField.getID());
		recordData.setField(SolarAddlInfo.DESCRIPTION, descriptionField.getID());
		recordData.setField(SolarAddlInfo.TYPE, typeField.getID());
		recordData.setField(SolarAddlInfo.RELATIVE_PATH, relativePathField.getID());
		recordData.setField(SolarAddlInfo.FILE_NAME, fileNameField.getID());
		recordData.setField(SolarAddlInfo.NOTES, notesField.getID());
	}

	public SolarAddlInfo getRecordData()

	{
		// Callers get the values currently on screen, not just the values as loaded.
		updateRecordData();
		return recordData;
	}

	public void initContent()
	// overrides(ContentPane)
	{
		// The inputs must exist before the panels that place them are built.
		createInputs();
		setLayout(new BorderLayout());

		add(createInputPanel(), BorderLayout.CENTER);
		add(createButtonPanel(), BorderLayout.SOUTH);
	}

	public JPanel createButtonPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));

		if (isViewOnly())
			panel.add(new EButton("closeButton", "Close", 'C', this));
		else {
			panel.add(new EButton("OK", "OK", 'O', this));
			panel.add(new EButton("Resource", "Assign Resource", 'A', this));
			panel.add(new EButton("Cancel", "Cancel", 'C', this));
		}

		return panel;
	}

	public JPanel createInputPanel() {
		JPanel mainPanel = new JPanel(new BorderLayout());

		InputPanel northPanel = new InputPanel();
		northPanel.add("ID", 'I', idField);
		northPanel.addSeparator();
		northPanel.add("Type", 'T', typeField);
		northPanel.add("Description", 'D', descriptionField);
		northPanel.add("Relative Path", 'P', relativePathField);
		northPanel.add("File Name", 'N', fileNameField);

		// The audit fields are laid out only for existing items, though setFields fills them in
		// both cases.
		if (!isNewItem) {
			northPanel.addSeparator();
			northPanel.add("Updated by User", 'U', updateUserField);
			northPanel.add("Updated Date", 'D', updateDateField);
			northPanel.add("Updated Time", 'E', updateTimeField);
		}

		northPanel.addSeparator();

		mainPanel.add(northPanel, BorderLayout.NORTH);
		mainPanel.add(notesField, BorderLayout.CENTER);

		return mainPanel;
	}

	public void createInputs() {
		idField = new InputField("ID", null, -1, true);

		updateUserField = new InputField("updateUser", null, -1, true);
		updateDateField = new DateInput("updateDate");
		updateTimeField = new InputField("updateTime", null, -1, true);
		typeField = new InputField("type", createTypeVal(), -1, true);
		descriptionField = new InputField("description", null, -1, true);
		relativePathField = new InputField("relativePath", null, -1, true);
		fileNameField = new InputField("fileName", null, -1, true);

		notesField = new TextAreaInput("notes", 5, 60);

		idField.setEditable(false);

		updateUserField.setEditable(false);
		updateTimeField.setEditable(false);
		updateDateField.setEditable(false);

		addViewOnlyComponent(typeField);
		addViewOnlyComponent(descriptionField);
		addViewOnlyComponent(relativePathField);
		addViewOnlyComponent(fileNameField);
		addViewOnlyComponent(notesField);

		this.addRequiredField(typeField, "Type is a required field.");
		this.addRequiredField(descriptionField, "Description is a required field.");
		this.addRequiredField(relativePathField, "Relative Path is a required field.");
		this.addRequiredField(fileNameField, "File Name is a required field.");

		descriptionField.setPreferredWidth(30);
	}

	public Validation createTypeVal() {
		// Type values are checked against the control list named SOLAR.ADDL.TYPES.
		return new ControlValidation("SOLAR.ADDL.TYPES");
	}

	/**
	 * One of the two values passed to setReturnValue; it is set on open and on Cancel or Close.
	 */
	public static final String CANCELED = "canceled";

	public static final String UPDATED = "upated";

	private static final String CLASS_NAME = SolarAddlMaintenance.class.getName();

	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

}
