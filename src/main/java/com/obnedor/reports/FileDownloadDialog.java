package com.obnedor.reports;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.FileChooserValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

/**
 * Lets the user pick a local file and a conversion type for a LISTS or REPORTS record, then hands
 * the work to HoldfileDownloadDialog. The record is identified by recordId, optionally qualified
 * by filename.
 */
public class FileDownloadDialog extends ContentPane {
	private String filename; // filename (or 'hold') to download
	private String recordId; // record ID from LISTS to download
	private String presetFileType = ""; // File Type
											// preset
											// for
											// this
											// LISTS
											// record

	private InputField saveAsFile; // filename to save file as
	private InputField fileType; // file type (text, tab delimited, spreadsheet, binary)
	private JTextComponent infoLabel; // info label to display more information
										// about the File Type selected
	private EclipseCheckBox downloadHeadings; // whether to download column
												// headings
	private EclipseCheckBox padColumns; // whether to pad columns
	private JComponent lineSepOptions;
	private EclipseRadioButton windowsLF;
	private EclipseRadioButton unixLF;
	private EclipseRadioButton noLF;
	private String textFileInfo;
	private String tabFileInfo;
	private String spreadsheetInfo;
	private String binaryInfo;
	private DownloadFileFilter filter;
	/**
	 * Keyed by the display name of each type, which must match both the validation list in
	 * getFileTypeValidation and the strings compared in getDownloadSettings.
	 */
	private Hashtable<String, FileType> fileTypes;
	/**
	 * Used when the selected type has no entry in fileTypes. It hides every option and clears the
	 * file filter.
	 */
	private FileType nullType;

	/**
	 * The index values are passed to HoldfileDownloadDialog as the conversion code, so each number
	 * must keep its current value.
	 */
	private enum ConversionId {
		UNKNOWN(0), NO_CONVERSION(1), LF_TO_CRLF(2), LF_TO_CRLF_TAB(3), LF_TO_CRLF_TAB_PAD(
				4), SPREADSHEET(5), REMOVE_LF(6), BINARY(7);
		private int index;

		ConversionId(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}
	}

	/**
	 * Creates a new file download dialog to download the specified LISTS record.
	 * 
	 * @param filename
	 *            The filename to download from if the LISTS record ID is in the
	 *            format: <filename,record>; may be <code>null</code>.
	 * @param recordId
	 *            The LISTS record to download as a file; may not be
	 *            <code>null</code>.
	 */
	public FileDownloadDialog(String filename, String recordId) {
		this.filename = filename;
		this.recordId = recordId;
		// This also builds the info strings and nullType as a side effect, so it has to run before
		// initContent uses them.
		fileTypes = getFileTypes();
	}

	private Hashtable<String, FileType> getFileTypes() {
		textFileInfo = "<html><body>Use the" + " <font color=\"#0000b4\">"
				+ "Text File" + "</font>"
				+ " type to download the file as plain"
				+ " text that you can open in any basic" + " text editor, such"
				+ " as Notepad." + "</body></html>";
		tabFileInfo = "<html><body>The <font color=\"#0000b4\">Tab Delimited "
				+ "File</font> type separates columns with a" + " tab.  Use"
				+ " this file type when importing the" + " data to another 3rd"
				+ " party tool that supports tab" + " separated columns.</body></html>";
		spreadsheetInfo = "<html><body>Use the <font color=\"#0000b4\">"
				+ "Spreadsheet</font>" + " file type when importing the data"
				+ " to a spreadsheet program, such as" + " Microsoft Excel.</body></html>";
		binaryInfo = "<html><body>Use the <font color=\"#0000b4\">"
				+ "Binary File </font>" + " type when downloading files "
				+ "such as executable programs or images.</body></html>";

		final Hashtable<String, FileType> result = new Hashtable<String, FileType>();
		FileType type = new FileType("Text File", textFileInfo);
		type.setUsePadColumns(false);
		type.setUseDownloadHeadings(true);
		type.setUseLineSepOptions(true);
		type.setUseWindowsLF(true);
		type.setFilterName("Text Files (*.txt)");
		type.setFilterExtension(".txt");
		result.put(type.getName(), type);

		type = new FileType("Tab Delimited File", tabFileInfo);
		type.setUsePadColumns(true);
		type.setUseDownloadHeadings(true);
		type.setUseLineSepOptions(false);
		type.setUseWindowsLF(true);
		type.setFilterName("Tab Delimited Files (*.tsv)");
		type.setFilterExtension(".tsv");
		result.put(type.getName(), type);

		type = new FileType("Spreadsheet", spreadsheetInfo);
		type.setUsePadColumns(false);
		type.setUseDownloadHeadings(true);
		type.setUseLineSepOptions(false);
		type.setUseWindowsLF(true);
		type.setFilterName("Comma Delimited Files (*.csv)");
		type.setFilterExtension(".csv");
		result.put(type.getName(), type);

		type = new FileType("Binary File", binaryInfo);
		type.setUsePadColumns(false);
		type.setUseDownloadHeadings(false);
		type.setUseLineSepOptions(false);
		type.setUseWindowsLF(false);
		type.setFilterName("All Files");
		type.setFilterExtension("");
		result.put(type.getName(), type);

		nullType = new FileType("", "Select a file type to use");
		nullType.setUsePadColumns(false);
		nullType.setUseDownloadHeadings(false);
		nullType.setUseLineSepOptions(false);
		nullType.setUseWindowsLF(false);
		nullType.setFilterName("");
		nullType.setFilterExtension("");

		return result;
	}

	@Override
	public void initContent() {
		setTitle("Download File");
		createComponents();
		createLayout();

		// presetFileType is filled in by getFileTypeValidation during createComponents, so this
		// check only works after that call. An empty preset falls back to "Text File".
		if (presetFileType.equals("")) {
			fileType.setValue("Text File");
		} else {
			fileType.setValue(presetFileType);
		}
		// This is called directly because setting the value may not raise an input change event
		// before the dialog is shown. It sets the visible options to match the initial type.
		updateOptions();
	}

	/**
	 * Creates the components for the dialog. This includes creating all Eclipse
	 * components that make up the file download form.
	 */
	private void createComponents() {
		FileChooserValidation fileValidation = new FileChooserValidation(true);
		saveAsFile = new InputField("SAVE_TO_FILE", fileValidation, -1, true);
		saveAsFile.setPreferredWidth(35);
		saveAsFile.addInputChangeListener(this);

		fileType = new InputField("FILE_TYPE", getFileTypeValidation(), -1, true);
		fileType.addInputChangeListener(this);

		downloadHeadings = new EclipseCheckBox("DOWNLOAD_HDGS",
				"Download Column Headings");
		padColumns = new EclipseCheckBox("PAD_COLS", "Pad Columns with Spaces");
		infoLabel = createInfoLabel();
		lineSepOptions = createLineSepOptions();
	}

	/**
	 * Returns the DataValidation object constructed from either the preset
	 * selected (including Binary File type) or defaulting to all types.
	 */
	private DataValidation getFileTypeValidation() {
		DataValidation fileTypeValidation = new DataValidation("");
		// Field 66 of the REPORTS record fixes the file type. When it is set, the list offers only
		// that single value, so the user cannot change type.
		presetFileType = Tools.readRecord("REPORTS", recordId, 66).toString();
		if (presetFileType.equals("")) {
			// The leading comma puts an empty first entry in the list. Choosing it selects
			// nullType and triggers the "must select a file type" error on download.
			fileTypeValidation = new DataValidation(",Text File"
					+ ",Tab Delimited File" + ",Spreadsheet"
					+ ",Binary File");
		} else {
			fileTypeValidation = new DataValidation(presetFileType);
		}
		return fileTypeValidation;
	}

	/**
	 * Creates a styled info label that will display html info about a selected
	 * file type.
	 * 
	 * @return A text component that displays info.
	 */
	private JTextComponent createInfoLabel() {
		JTextPane ta = new JTextPane();

		// Set it up so it looks like a label but is formatted by the
		// document.
		ta.setBackground(getLabelBg());
		ta.setOpaque(true);
		ta.setContentType("text/html");
		ta.setEditable(false);
		ta.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES,
				Boolean.TRUE); // apply the label's font to any displayed text
		ta.setFont(UIManager.getFont("Label.font"));

		// Make the whole thing about the same size as the options panel.
		Dimension size = new Dimension(195, 85);
		ta.setPreferredSize(size);
		ta.setMinimumSize(size);
		return ta;
	}

	/**
	 * Creates the line separator options that allow the user to chose how to
	 * separate lines.
	 * 
	 * @return A swing component that holds the radio buttons.
	 */
	private JComponent createLineSepOptions() {
		windowsLF = new EclipseRadioButton("WINDOWS_LF", "Windows Style");
		unixLF = new EclipseRadioButton("UNIX_LF", "Unix Style");
		noLF = new EclipseRadioButton("NO_LF", "No Line Separators (Fixed Block)");
		ButtonGroup grp = new ButtonGroup();
		grp.add(windowsLF);
		grp.add(unixLF);
		grp.add(noLF);

		InputPanel p = new InputPanel();
		p.add(new JLabel("Line Separators"));
		p.add(Box.createHorizontalStrut(10), windowsLF);
		p.add(Box.createHorizontalStrut(10), unixLF);
		p.add(Box.createHorizontalStrut(10), noLF);

		return p;
	}

	/**
	 * Lays out the components on the screen for the dialog. Again, this simply
	 * lays out all the Eclipse components that make up the file download form.
	 */
	private void createLayout() {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(6, 5, 0, 0));

		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.anchor = GridBagConstraints.BASELINE_LEADING;
		gc.fill = GridBagConstraints.BOTH;
		gc.gridheight = 1;
		gc.gridwidth = 1;
		gc.insets = new Insets(0, 0, 5, 5);
		gc.weightx = 0;
		gc.weighty = 0;
		gc.gridx = 0;
		gc.gridy = 0;

		p.add(new JLabel("Save As File"), gc);

		gc.gridx = 1;
		gc.weightx = 1;
		gc.gridwidth = 2;
		p.add(saveAsFile, gc);

		gc.gridx = 0;
		gc.gridy = 1;
		gc.weightx = 0;
		gc.gridwidth = 1;
		p.add(new JLabel("File Type"), gc);

		gc.gridx = 1;
		gc.weightx = 1;
		gc.gridwidth = 1;
		p.add(fileType, gc);

		gc.gridx = 0;
		gc.gridy = 2;
		gc.gridwidth = 2;
		gc.weightx = 1;
		gc.weighty = 1;
		// insets is the same object carried over from earlier rows, so this change also applies to
		// the info area added after it.
		gc.insets.bottom = 0; // add no space below options panel
		p.add(createOptionsArea(), gc);

		// The info area occupies column 2 across rows 1 and 2, beside the file type field and the
		// options panel. The Save As field spans columns 1 and 2 above it.
		gc.gridx = 2;
		gc.gridy = 1;
		gc.gridwidth = 1;
		gc.gridheight = 2;
		gc.weightx = 0;
		gc.weighty = 1;
		p.add(createInfoArea(), gc);

		add(p, BorderLayout.CENTER);
		add(createButtonPanel(), BorderLayout.SOUTH);

	}

	/**
	 * Creates the options area for the dialog. This includes creating a panel
	 * and putting the controls that determine the options for the download.
	 * 
	 * @return The options panel.
	 */
	private Container createOptionsArea() {
		lineSepOptions.setAlignmentX(Component.LEFT_ALIGNMENT);

		Box ops = Box.createVerticalBox();
		ops.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createTitledBorder("Download Options"), BorderFactory
				.createEmptyBorder(0, 5, 5, 5)));
		ops.add(padColumns);
		ops.add(downloadHeadings);
		ops.add(lineSepOptions);
		ops.add(Box.createVerticalGlue());

		return ops;
	}

	/**
	 * Creates the info area for the dialog. This includes putting the info
	 * label on and titling the area appropriately.
	 * 
	 * @return The info panel.
	 */
	private Container createInfoArea() {
		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createTitledBorder("What is This?"), BorderFactory
				.createEmptyBorder(0, 5, 5, 5)));

		// Make sure the info label is in a scroll pane border.
		JScrollPane sp = new JScrollPane(infoLabel);
		sp.setViewportBorder(null);
		sp.setBackground(getLabelBg());
		p.add(sp);

		return p;
	}

	/**
	 * Creates the button panel for the dialog. This includes creating the
	 * download and cancel buttons along with adding the listeners for them.
	 * 
	 * @return Button Panel
	 */
	private Container createButtonPanel() {
		JPanel p = new JPanel();
		EButton b = new EButton("DOWNLOAD_BUTTON", "Download File");
		b.addActionListener(this);
		p.add(b);
		b = new EButton("CANCEL_BUTTON", "Cancel");
		b.addActionListener(this);
		p.add(b);

		return p;
	}

	/**
	 * Gets a new background color to use on the info area. This is the same
	 * color as a label, but it is a totally new instance of a color so we can
	 * change it safely without damaging any label anywhere else.
	 * 
	 * @return The background color to use.
	 */
	private Color getLabelBg() {
		Color c = UIManager.getColor("Label.background");
		// A new Color is built from the RGB value, so changes to this color do not touch the
		// shared UIManager instance.
		return new Color(c.getRGB());
	}

	/**
	 * Updates the options in the dialog based on the file type selected.
	 */
	private void updateOptions() {
		String type = fileType.getID();
		FileType typeDef = fileTypes.get(type);
		if (typeDef != null) {
			typeDef.configureForUse();
		} else {
			nullType.configureForUse();
		}
	}

	/**
	 * Updates the file choser for the specified filter.
	 * 
	 * @param newFilter
	 *            The filter that the user can select in the filename chooser.
	 *            This may be <code>null</code>.
	 */
	public void updateFileFilter(DownloadFileFilter newFilter) {
		FileChooserValidation fileValidation;

		if (newFilter == null) {
			fileValidation = new FileChooserValidation(true);
		} else {
			fileValidation = new FileChooserValidation(true, newFilter);
		}
		saveAsFile.setValidation(fileValidation);

		// Renaming is skipped when the filter is unchanged or has the same extension. This stops a
		// repeated selection of the same type from rewriting the filename.
		boolean performVetting = true;
		if (filter == newFilter) {
			performVetting = false;
		}

		if ((newFilter != null && filter != null && filter.getFileExtension()
				.equals(newFilter.getFileExtension()))) {
			performVetting = false;
		}

		filter = newFilter;

		if (performVetting)
			vettFileName(false);
	}

	/**
	 * Corrects the filename to have the correct file extension if necessary.
	 * Drops any existing extension when a new extension is applied. Does not
	 * do anything if the filter isn't set or doesn't have a valid extension.
	 * 
	 * @param preserveSuffix
	 *            If <code>true</code>, then we will not change the filename if
	 *            the user already entered an extension; we'll only add one if
	 *            they omit the extension. If <code>false</code>, then the
	 *            filename will be changed to suit the current extension.
	 */
	private void vettFileName(boolean preserveSuffix) {
		String fileName = saveAsFile.getValue().toString(1);
		boolean haveNewSuffix = filter != null
				&& filter.getFileExtension() != null
				&& !filter.getFileExtension().isEmpty();

		// A value ending in a slash or backslash is treated as a directory, so no extension is
		// added to it.
		boolean haveFile = fileName.length() > 0
				&& !fileName.trim().endsWith("/")
				&& !fileName.trim().endsWith("\\");
		// An extension is recognised only when it has exactly three characters after the last dot,
		// with no slash or dot among them. "a.txt" matches, but "a.xlsx" and "a.c" do not.
		boolean fileHasSuffix = haveFile && fileName.matches(".*\\.[^/\\\\.]{3}$");
		boolean haveChanges = false;

		if (fileHasSuffix && preserveSuffix)
			return;

		if (haveFile) {
			if (fileHasSuffix && haveNewSuffix) {
				haveChanges = true;
				// This removes exactly four characters, the dot plus three, which matches the
				// regex above. For example, "rep.txt" with ".csv" becomes "rep.csv".
				fileName = fileName.substring(0, fileName.length() - 4);
			}

			if (haveNewSuffix) {
				haveChanges = true;
				// A name with a longer or shorter extension gets the new one appended. For
				// example, "rep.xlsx" becomes "rep.xlsx.csv".
				fileName += filter.getFileExtension();
			}
		}

		if (haveChanges) {
			saveAsFile.setValue(fileName);
		}
	}

	/**
	 * Handles an input change from the input fields. This will trigger the
	 * option panel changes if the file type is changed.
	 * 
	 * @param evt
	 *            The input change event to handle.
	 */
	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		Object src = evt.getSource();
		// Only a non-empty change of file type re-runs updateOptions. That resets the pad and
		// headings checkboxes and the line separator choice.
		if (src == fileType && !evt.getNewID().equals("")) {
			updateOptions();
		}

		if (src == saveAsFile) {
			// Passing true keeps a three-character extension the user typed, and only adds one
			// when none is present.
			vettFileName(true);
		}
	}

	/**
	 * Performs the specific action for the passed in action event. This will
	 * handle the download and cancel button events when either is pressed.
	 * 
	 * @param evt
	 *            The action event to handle.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		if (cmd.equals("Download File")) {
			doDownload();
		} else if (cmd.equals("Cancel")) {
			closeWindow();
		}
	}

	/**
	 * Performs the download on the selected file. Returns the user back to the
	 * main screen if the download is successful.
	 */
	private void doDownload() {
		String localPath = saveAsFile.getID();
		String type = fileType.getID();
		FileType typeDef = fileTypes.get(type);
		// The type is checked before the path, so a blank type is reported first when both are
		// missing.
		if (fileTypes.get(type) == null) {
			EclipseOptionPane.showErrorMessage("NO_FILENAME", this,
					"You must select a file type to use.");
		} else if (localPath.equals("")) {
			EclipseOptionPane
					.showErrorMessage("NO_FILENAME", this,
							"You must fill in a file to save the downloaded data as.");
		} else {
			// A non-empty filename produces an ID such as "FILE,REC". Otherwise the bare record ID
			// is used.
			String fullId = filename != null && !filename.equals("") ? String
					.format("%s,%s", filename, recordId) : recordId;

			DownloadSettings settings = getDownloadSettings();
			HoldfileDownloadDialog progress = new HoldfileDownloadDialog(
					this, fullId, settings.conversionId.getIndex());
			progress.setSkipHeaderPrompt(true);
			progress.setSkipFilePrompt(true);
			progress.setIncludeHeadings(settings.includeHeadings);
			// The window stays open when startDownload returns false, so the user can change the
			// settings and try again.
			if (progress.startDownload(localPath, true, true)) {
				closeWindow();
			}
		}
	}

	/**
	 * Builds the download settings from the current configuration from the
	 * options panel.
	 * 
	 * @return An object that contains the download settings from the current
	 *         options panel.
	 */
	private DownloadSettings getDownloadSettings() {
		DownloadSettings settings = new DownloadSettings();
		// These defaults are left unchanged when the type name matches none of the four branches
		// below.
		settings.conversionId = ConversionId.UNKNOWN;
		settings.includeHeadings = false;
		String type = fileType.getID();

		if (type.equals("Text File")) {
			// When the Unix button is selected, or no button is selected, no conversion is
			// applied.
			if (windowsLF.isSelected()) {
				settings.conversionId = ConversionId.LF_TO_CRLF;
			} else if (noLF.isSelected()) { // remove all CRLF sequences
				settings.conversionId = ConversionId.REMOVE_LF;
			} else {
				settings.conversionId = ConversionId.NO_CONVERSION;
			}
			settings.includeHeadings = downloadHeadings.isSelected();
		} else if (type.equals("Tab Delimited File")) {
			if (padColumns.isSelected()) {
				settings.conversionId = ConversionId.LF_TO_CRLF_TAB_PAD;
			} else {
				settings.conversionId = ConversionId.LF_TO_CRLF_TAB;
			}
			settings.includeHeadings = downloadHeadings.isSelected();
		} else if (type.equals("Spreadsheet")) {
			settings.conversionId = ConversionId.SPREADSHEET;
			settings.includeHeadings = downloadHeadings.isSelected();
		} else if (type.equals("Binary File")) {
			settings.conversionId = ConversionId.BINARY;
			settings.includeHeadings = false;
		}

		return settings;
	}

	/**
	 * Holds the settings for a file download.
	 */
	private static class DownloadSettings {
		/**
		 * The specific id for the conversion used by the Eclipse.
		 */
		public ConversionId conversionId;

		/**
		 * Whether we are using headings in the file download.
		 */
		public boolean includeHeadings;
	}

	/**
	 * This is a FileFilter that is based on a specific extension.
	 */
	protected class DownloadFileFilter extends FileFilter {
		/**
		 * The extension that this filter accepts.
		 */
		private String fileExtension;

		/**
		 * The description of this filter.
		 */
		private String description;

		/**
		 * Determines whether the given file is accepted by this filter.
		 */
		@Override
		public boolean accept(File pathname) {
			// Directories are always accepted so the chooser can still be navigated. A null
			// extension accepts every file.
			boolean status = true;

			if (pathname.isDirectory())
				return true;

			if (fileExtension != null) {
				// Only the path is lowercased, so an extension containing capitals never matches.
				// All the extensions defined here are lowercase.
				status = pathname.getAbsolutePath().toLowerCase()
						.endsWith(fileExtension);
			}

			return status;
		}

		/**
		 * Returns the human-readable description of this filter.
		 */
		@Override
		public String getDescription() {
			return description;
		}

		/**
		 * Sets the human readable description of this filter.
		 * 
		 * @param val
		 *            The description to use for this filter.
		 */
		public void setDescription(String val) {
			description = val;
		}

		/**
		 * The extension that this filter allows, including the period.
		 * 
		 * @return The file extension that this filter allows.
		 */
		public String getFileExtension() {
			return fileExtension;
		}

		/**
		 * Sets the file extension that this filter should let through. Case is
		 * not relevant (it is ignored).
		 * 
		 * @param val
		 *            The file extension to allow, including the period.
		 */
		public void setFileExtension(String val) {
			fileExtension = val;
		}
	}

	/**
	 * Defines a FileType that can be selected within this dialogue.
	 */
	protected class FileType {
		/**
		 * The human readable name of the type.
		 */
		String name;

		/**
		 * If <code>true</code> then the Pad Columns option is displayed,
		 * otherwise it is hidden.
		 */
		boolean usePadColumns;

		/**
		 * If <code>true</code> then the Download Headings option is displayed,
		 * otherwise it is hidden.
		 */
		boolean useDownloadHeadings;

		/**
		 * If <code>true</code> then the Line Separation method is displayed,
		 * otherwise it is hidden.
		 */
		boolean useLineSepOptions;

		/**
		 * If <code>true</code> then the Windows line separators will be the
		 * default, otherwise Unix separators are the default.
		 */
		boolean useWindowsLF;

		/**
		 * The information text to display for this file type; in HTML format.
		 */
		String infoText;

		/**
		 * The name to use for the filter for this type.
		 */
		String filterName;

		/**
		 * The file extension to use for the filter for this type.
		 */
		String filterExtension;

		/**
		 * Creates a new file type.
		 * 
		 * @param name
		 *            The human readable name of the type.
		 * @param infoText
		 *            The information text to display for this file type; in
		 *            HTML format.
		 */
		public FileType(String name, String infoText) {
			this.name = name;
			this.infoText = infoText;
		}

		/**
		 * Updates the options to reflect this particular file type selected.
		 */
		public void configureForUse() { // deferred to the event-dispatching
										// thread when the dialog is showing
			Runnable doRun = new Runnable() {
				@Override
				public void run() {
					DownloadFileFilter filter = new DownloadFileFilter();

					padColumns.setVisible(usePadColumns);
					if (usePadColumns) {
						// Every change of type resets the options. Padding is turned off and
						// headings are turned on.
						padColumns.setSelected(false);
					}

					downloadHeadings.setVisible(useDownloadHeadings);
					if (useDownloadHeadings) {
						downloadHeadings.setSelected(true);
					}

					lineSepOptions.setVisible(useLineSepOptions);
					// Unselecting one button in a ButtonGroup does not pick another. When
					// useWindowsLF is false, the Windows button may therefore stay selected.
					windowsLF.setSelected(useWindowsLF);
					infoLabel.setText(infoText);

					filter.setDescription(filterName);
					filter.setFileExtension(filterExtension);
					// An empty extension, as used by Binary and nullType, gives a null filter,
					// which means the chooser shows all files and the filename is not renamed.
					if ("".equals(filterExtension)) {
						filter = null;
					}
					updateFileFilter(filter);
				}
			};

			// Before the dialog is shown the update runs at once, so that initContent leaves the
			// components in their final state. After that it runs later on the event queue.
			if (isShowing()) {
				SwingUtilities.invokeLater(doRun);
			} else {
				doRun.run();
			}

		}

		/**
		 * Gets the human readable name of the type.
		 * 
		 * @return The human readable name of the type defined by this instance.
		 */
		public String getName() {
			return name;
		}

		/**
		 * Sets whether to use the pad columns option.
		 * 
		 * @param usePadColumns
		 *            If <code>true</code> then the Pad Columns option is
		 *            displayed, otherwise it is hidden.
		 */
		public void setUsePadColumns(boolean usePadColumns) {
			this.usePadColumns = usePadColumns;
		}

		/**
		 * Sets whether to use the download data headers option.
		 * 
		 * @param useDownloadHeadings
		 *            If <code>true</code> then the Download Headings option is
		 *            displayed, otherwise it is hidden.
		 */
		public void setUseDownloadHeadings(boolean useDownloadHeadings) {
			this.useDownloadHeadings = useDownloadHeadings;
		}

		/**
		 * Sets whether to display the line separation options.
		 * 
		 * @param useLineSepOptions
		 *            If <code>true</code> then the Line Separation method is
		 *            displayed, otherwise it is hidden.
		 */
		public void setUseLineSepOptions(boolean useLineSepOptions) {
			this.useLineSepOptions = useLineSepOptions;
		}

		/**
		 * Sets whether to initially use the Windows line separation sequence as
		 * the default.
		 * 
		 * @param useWindowsLF
		 *            If <code>true</code> then the Windows line separators will
		 *            be the default, otherwise Unix separators are the default.
		 */
		public void setUseWindowsLF(boolean useWindowsLF) {
			this.useWindowsLF = useWindowsLF;
		}

		/**
		 * Sets the name to use for the filter for this type.
		 * 
		 * @param filterName
		 *            The name to use for the filter for this type.
		 */
		public void setFilterName(String filterName) {
			this.filterName = filterName;
		}

		/**
		 * Sets the file extension to use for the filter for this type.
		 * 
		 * @param filterExtension
		 *            The file extension to use for the filter for this type.
		 */
		public void setFilterExtension(String filterExtension) {
			this.filterExtension = filterExtension;
		}
	}
}
