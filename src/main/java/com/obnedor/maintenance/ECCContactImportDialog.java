/*
 * Lets a user choose a CSV file of e-mail rows when the frame opens, checks its header, shows the
 * rows in an editable three-column table, and on Apply Changes sends the edited rows to the
 * EXCEL.IMPORT.CS subroutine. Opening the frame calls loadExcelData, which calls excelImport
 * (which asks getLocalExcelFile for a path if none is set), checks the header with isValidExcel,
 * then fills the table with setExcelDataToTable. The field excel_data links loading and applying:
 * PerformExcelImport reuses its header row and does nothing until a load has stored it.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.LabelBorder;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.system.EFileChooser;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ECCContactImportDialog extends ContentPane implements ActionListener {

	private EclipseTable loginIdTable;

	private EButton applyChanges;

	/**
	 * Chosen file path; excelImport prompts for a file only while this is null or empty, and
	 * loadExcelData shows it in the title.
	 */
	private String path;

	private EDynArray import_params;

	private String primary_key;

	private String subroutine_name;

	/**
	 * Raw file rows with the header in row 1, stored by loadExcelData and read again by
	 * PerformExcelImport.
	 */
	private EDynArray excel_data;

	private static final long serialVersionUID = 3431887321501958434L;

	/**
	 * Creates a new instance of ImportDialog, it creates all the necessary button and calls the private method createInputs
	 * @param parent
	 */
	public ECCContactImportDialog(ContentPane parent) {
		super("Import Emails");

		createInputs();
		JPanel tablePanel = new JPanel(new BorderLayout());

		tablePanel.add(loginIdTable.getScrollContainer(), BorderLayout.CENTER);

		applyChanges = new EButton("applyChanges", "Apply Changes");
		applyChanges.addActionListener(this);

		JPanel buttonPanel = new JPanel(new BorderLayout());
		buttonPanel.add(applyChanges, BorderLayout.EAST);
		tablePanel.add(buttonPanel, BorderLayout.SOUTH);
		setLayout(new BorderLayout());
		JLabel emailLabel = new JLabel("E-mail Addresses");
		LabelBorder lb = new LabelBorder(this, emailLabel, SwingConstants.LEFT);
		tablePanel.setBorder(BorderFactory.createCompoundBorder(lb, BorderFactory.createEmptyBorder(0, 5, 0, 5)));
		add(tablePanel, BorderLayout.CENTER);
	}

	/**
	 * A null result (file name not ending in CSV) or a wrong header leaves the table empty with no
	 * message; a count of 1 or less means only the header row was read, so the user is warned and
	 * the window closes.
	 */
	private void loadExcelData() {
		excel_data = excelImport();
		boolean isValidData = excel_data != null && isValidExcel(excel_data);
		if (isValidData) {
			if (excel_data.dcount() <= 1) {
				EclipseOptionPane.showMessageDialog("Data Empty", this, "Empty file uploaded");
				closeWindow();
			} else {
				setTitle("Import Emails - " + path);
				setExcelDataToTable(excel_data);
			}			
		}

	}

	/**
	 * Row 1 must hold E-MAIL then STATUS and at most two columns; for example a header
	 * "E-MAIL,STATUS,NOTE" has three columns and fails.
	 */
	private boolean isValidExcel(EDynArray excel_data) {
		int columnCount = excel_data.dcount(1);
		if (excel_data.get(1, 1).equalsString("E-MAIL") && excel_data.get(1, 2).equalsString("STATUS") && columnCount <= 2) {
			return true;
		}
		return false;
	}

	/**
	 * File row x becomes table row x-1, skipping the header, so file row 2 fills table row 1; the
	 * file's second column goes to the third table column (Web Enabled), leaving Type blank.
	 */
	private void setExcelDataToTable(EDynArray excel_data) {
		EDynArray tableData = new EDynArray();
		for (int x = 2; x <= excel_data.dcount(); x++) {
			tableData.set(x - 1, 1, excel_data.get(x, 1));
			tableData.set(x - 1, 3, excel_data.get(x, 2));
		}
		loginIdTable.setData(tableData);
		loginIdTable.setEditable(true);
	}

	/**
	 * This is the private method in this class instantiate the table inputs and apply the necessary views.
	 */
	private void createInputs() {
		
		EclipseTableColumn[] cols = new EclipseTableColumn[3];
		cols[0] = TableColumnFactory.createInputTableColumn("E-mail Address", null, -1, false, false, false);
		cols[1] = TableColumnFactory.createInputTableColumn("Type", new ControlValidation("VALID.EMAIL.TYPES"), -1, true, false, 20);
		cols[2] = TableColumnFactory.createCheckBoxColumn("Web Enabled");
		loginIdTable = new EclipseTable(cols);
		loginIdTable.addTableInputChangeListener(this);
		loginIdTable.setVisibleRowCount(4);
		loginIdTable.setHelpID("login_table");
		// Nothing is editable in view-only mode, and any column other than the address stays
		// locked until that row's address cell holds a value.
		loginIdTable.setEditabilityVerifier(new EditabilityVerifier() {
			@Override
			public boolean verifyEditability(int row, int col) {
				if (isViewOnly())
					return false;
				if (col != 0 && loginIdTable.getIDValueAt(row, 0).equals(""))
					return false;
				return true;
			}
		});

	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// Matches on the button's visible text, so renaming the button label would stop the
		// import.
		if (evt.getActionCommand().equals("Apply Changes"))
			PerformExcelImport();
	}

	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		loadExcelData();
	}

	/**
	 * Builds the payload with the file header in row 1 and table row x in row x+2, so table row 0
	 * lands in row 2; rows with a blank address are skipped and leave gaps, and the Type column is
	 * not sent.
	 */
	protected void PerformExcelImport() {
		if (excel_data == null)
			return;

		EDynArray dataToBeUpdated = new EDynArray();
		dataToBeUpdated.set(1, 1, excel_data.get(1, 1));
		dataToBeUpdated.set(1, 2, excel_data.get(1, 2));
		for (int x = 0; x < loginIdTable.getRowCount(); x++) {
			if (!loginIdTable.getValueAt(x, 0).equals("")) {
				dataToBeUpdated.set(x + 2, 1, loginIdTable.getIDValueAt(x, 0));
				dataToBeUpdated.set(x + 2, 2, loginIdTable.getIDValueAt(x, 2));
			}			
		}

		// Subroutine Call
		try {
			EDynArray additional_data = new EDynArray("");
			// Import layout parameters passed to EXCEL.IMPORT.CS
			import_params = new EDynArray();
			import_params.set(1, 1, "2");
			import_params.set(1, 4, "3");
			import_params.set(2, 1, "E-mail");
			import_params.set(2, 2, "Status");
			import_params.set(2, 1, 2, "1");
			primary_key = "1";
			subroutine_name = "EXCEL.IMPORT.CS";
			// The subroutine is given seven arguments, of which only 0 to 4 are set; after the
			// call an empty argument 6 means success and any text there means failure. A thrown
			// exception is only logged, with no dialog.
			EclipseSubroutine upd_sub = new EclipseSubroutine(subroutine_name, 7);
			upd_sub.setArg(0, import_params);
			upd_sub.setArg(1, dataToBeUpdated);
			upd_sub.setArg(2, additional_data);
			upd_sub.setArg(3, primary_key);
			upd_sub.setArg(4, import_params.toString(1, 4));
			upd_sub.call();
			if (upd_sub.getArg(6).equalsIgnoreCase("")) {
				EclipseOptionPane.showMessageDialog("updated", this, "Contacts updated successfully");
			} else {
				EclipseOptionPane.showMessageDialog("Not updated", this, "Error updating contacts, check hold queue");
			}			
		} catch (Exception ex) {
			LOGGER.error("Subroutine call to EXCEL.IMPORT.CS failed.", ex);
		}
		// Subroutine Call over
	}

	/**
	 * Each line read becomes one row appended to the end of the array. The method returns null
	 * only for a file name not ending in CSV; read errors are logged and whatever rows were read
	 * so far are returned.
	 */
	public EDynArray excelImport() {
		if (path == null || path.equals("")) {
			path = getLocalExcelFile();
		}
		String local_path = path;
		EDynArray excel_data = new EDynArray();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(local_path));
			// The suffix check upper-cases the path first, so ".csv" and ".CSV" both pass.
			boolean typeCSV = path.toUpperCase().endsWith("CSV");
			if (!typeCSV) {
				EclipseOptionPane.showErrorMessage("ECI4", this, "Upload file should be in CSV format.");
				return null;
			}
			String s = "";
			int column_count = 0;
			while (s != null) {
				s = reader.readLine();
				if (s != null) {
					EDynArray tst = new EDynArray();
					tst.setValue(s.replace('\t', (char) 253));
					if (typeCSV) {
						tst.setValue(s.replace(',', (char) 253));
					}
					int ct = tst.dcount(1);
					if (ct > column_count) {
						column_count = ct;
					}
					excel_data.set(-1, tst);
				}
			}
		} catch (Exception ex) {
			LOGGER.error("Exception occured due to: ", ex);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					LOGGER.error("Exception occured: ", e);
				}
			}
		}
		return excel_data;
	}

	/**
	 * Returns an empty string unless the user approves a file; Cancel also closes the window, and
	 * a headless environment is logged. An empty path then fails to open in excelImport, where the
	 * error is logged.
	 */
	protected String getLocalExcelFile() {
		String path = "";
		try {
			EFileChooser fc = new EFileChooser(com.obnedor.maintenance.ECCContactImportDialog.class);
			fc.setMultiSelectionEnabled(false);
			int res = fc.showOpenDialog(this);
			if (res == JFileChooser.APPROVE_OPTION) {
				path = fc.getSelectedFile().getAbsolutePath();
			} else if (res == JFileChooser.CANCEL_OPTION) {
				closeWindow();
			}
		} catch (HeadlessException headlessException) {
			LOGGER.error("Failed to get local excel file.", headlessException);
		}
		return path;
	}

	private static final Logger LOGGER = Logger.getLogger(ECCContactImportDialog.class);
}
