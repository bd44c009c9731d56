/*
 * Builds a searchable, paged report of B2B API call counts. The date, partner and transaction
 * filters feed one subroutine call, whose result is kept whole in responseData, and setTableData
 * copies one page-sized slice of it into the table. pageNum and pageSize are shared by the search,
 * the status-bar arrows and the page-size dialog, and each of these recomputes the page count from
 * the stored result. Menu, popup and button actions reach actionPerformed by their command text.
 * The CSV export writes every stored row, not just the visible page, followed by a totals line.
 */
package com.obnedor.reports;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.LabelBorder;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

/**
 * The handlers use the inputs, table and status bar that initContent's helpers create, so
 * initContent has to run before any action arrives.
 */
public class B2BApiTransactionDetails extends ContentPane {

	private DateInput fromDate;
	private DateInput toDate;
	private InputField partnerField;
	private InputField transactionField;
	private EButton update;
	private EButton prevButton;
	private EButton nextButton;
	/**
	 * 1-based number of the page shown; each search resets it to 1, and a page-size change clamps
	 * it back into range.
	 */
	private int pageNum;
	/**
	 * Rows per page, 25 until changed through the page-size dialog; it stays at least 1 because
	 * smaller entries are rejected.
	 */
	private int pageSize;
	private EclipseTable table;
	private EMenu[] menus;
	private JLabel pageLabel;
	private JLabel pageSizeLabel;
	private JLabel itemsLabel;
	private EclipseStatusBar statusBar;
	/**
	 * Complete result of the last successful search; paging and the CSV export read from it rather
	 * than from the table.
	 */
	private EDynArray responseData;
	/**
	 * Slice of responseData given to the table for the current page, renumbered from 1.
	 */
	private EDynArray dataForTable;
	/**
	 * Index in responseData of the last row on the current page.
	 */
	private int endIndex;

	private static final String CLASS_NAME = B2BApiTransactionDetails.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

	@Override
	public void initContent() {
		// The helpers run first because the layout below adds the fields they create.
		createInputs();
		createTable();
		createStatusBar();
		JPanel fieldPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.BOTH;
		gc.weightx = 1.0;
		// Row 0 holds the two dates and row 1 holds partner and transaction; each mnemonic sits on
		// a label that points focus at its wrapped input.
		fieldPanel.add(createTitledBox("Start Date", fromDate, 'S'), gc);
		gc.gridx++;
		fieldPanel.add(createTitledBox("End Date", toDate, 'E'), gc);
		gc.gridx++;
		gc.gridy++;
		gc.gridx = 0;
		fieldPanel.add(createTitledBox("Partner", partnerField, 'n'), gc);
		gc.gridx++;
		fieldPanel.add(createTitledBox("Transaction", transactionField, 'T'), gc);
		// The Search button sits in column 4 of row 1 at its natural size, with less weight than
		// the input boxes.
		gc.gridx = 4;
		gc.weightx = 0.2;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.CENTER;
		fieldPanel.add(update, gc);

		JPanel inputFieldPanel = new JPanel(new GridBagLayout());
		gc = Tools.createConstraints();
		gc.weightx = 1.0;
		inputFieldPanel.add(fieldPanel, gc);
		setLayout(new BorderLayout());
		add(inputFieldPanel, BorderLayout.NORTH);
		// The table's scroll container, not the bare table, goes in the centre so that long
		// results scroll.
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(statusBar, BorderLayout.SOUTH);
		setPreferredSize(new Dimension(1030, 500));
	}

	@Override
	public boolean shouldShowPane(ContentPane parent) {
		// Super users see the pane regardless; anyone else needs the B2B.SELF.MAINT key, or is
		// shown an authorization error and refused.
		boolean isAllowed = Authorization.checkKey("B2B.SELF.MAINT");
		if (!Authorization.isSuperUser() && !isAllowed) {
			EclipseOptionPane.showAuthorizationError(parent);
			return false;
		}
		return true;
	}

	/**
	 * Wraps an input in a panel whose LabelBorder carries the title label; the label's mnemonic
	 * moves focus to the input.
	 */
	private JPanel createTitledBox(String title, Component component, char mnemonic) {
		JPanel panel = new JPanel(new BorderLayout());
		JLabel label = new JLabel(title);
		label.setDisplayedMnemonic(mnemonic);
		label.setLabelFor(component);
		LabelBorder labelBorder = new LabelBorder(panel, label, 2);
		panel.setBorder(labelBorder);
		panel.add(component, BorderLayout.CENTER);
		return panel;
	}
	
    private void createInputs() {
    	// Each choice list starts with an "All" entry, which becomes the default value of its
    	// field below.
    	EDynArray transactionTypes = new EDynArray("All")
                .append(Tools.readControlRecord("EC.VENDOR.TX").get(1).raise(1));
        
		EDynArray partners = new EDynArray("All")
				.append(Tools.readControlRecord("B2B.API.PARTNERS"));
		// Customer-specific partners are appended only when that control record is non-empty, so
		// an empty record adds no blank choice.
		EDynArray customer_partners = Tools.readControlRecord("CUST.B2B.API.PARTNERS");
		if (!customer_partners.toString().isEmpty())
			partners = partners.append(customer_partners);
		this.fromDate = new DateInput("start_date");
		this.fromDate.setIsRequired(true);
		this.toDate = new DateInput("end_date");
		this.toDate.setIsRequired(true);
		// End date defaults to today; start date is left for the user to fill in.
		this.toDate.setDate(new Date());
		new StartEndDateVerifier(fromDate, toDate, this);
		// Valid entries come from the lowered choice list with a comma prefixed, and the field
		// starts on the first list entry.
		this.transactionField = new InputField("transaction",
				new DataValidation("," + transactionTypes.lower(1)), 30, true);
		this.transactionField.setValue(transactionTypes.get(1));
		this.transactionField.setIsRequired(true);
		this.partnerField = new InputField("partner", new DataValidation("," + partners.lower(1)), 25, true);
		this.partnerField.setValue(partners.get(1));
		this.partnerField.setIsRequired(true);
		this.update = new EButton("update", "Search", 'd', this);
    }
	
    private void createTable() {
        // Nine columns, matching attributes 1 to 9 of each response row; the last three are
        // totaled in the table and summed again by the CSV export.
        EclipseTableColumn[] cols = new EclipseTableColumn[9];
        cols[0] = TableColumnFactory.createDateColumn("Date", 8);
        cols[0].setEditable(false);
        cols[1] = TableColumnFactory.createReadOnlyColumn("Partner", false, 8);
        cols[2] = TableColumnFactory.createReadOnlyColumn("Vendor Id", false, 25);
        cols[3] = TableColumnFactory.createReadOnlyColumn("Vendor Name", false, 25);
        cols[4] = TableColumnFactory.createReadOnlyColumn("Endpoint Url", false, 30);
        cols[5] = TableColumnFactory.createReadOnlyColumn("Type", false, 15);
        cols[6] = TableColumnFactory.createReadOnlyColumn("Count of Api Calls", false, 15);
		cols[6].setIsTotaled(true);
        cols[7] = TableColumnFactory.createReadOnlyColumn("No. of Success Calls", false, 15);
		cols[7].setIsTotaled(true);
        cols[8] = TableColumnFactory.createReadOnlyColumn("No. of Failure Calls", false, 15);
		cols[8].setIsTotaled(true);
		this.table = new EclipseTable(cols, false, true, true);
		// This popup item shares its command text with the File menu item, so both reach
		// handleSetPageSize.
		this.table.addPopupItem("Set Page Size", this, false, false);
		this.table.setHelpID("apiTable");
    }

    private void createStatusBar() {
        this.statusBar = new EclipseStatusBar();
        // Paging starts on page 1 with 25 rows; both arrows stay disabled until setTableData finds
        // a page to move to.
        this.pageNum = 1;
        this.pageSize = 25;
        this.pageLabel = new JLabel("Page");
        this.pageSizeLabel = new JLabel("Page Size: " + this.pageSize);
        this.itemsLabel = new JLabel("Items on Page: ");
        this.prevButton = new EButton("Previous", "<", 'b', this);
        this.prevButton.setEnabled(false);
        this.nextButton = new EButton("Next", ">", 'f', this);
        this.nextButton.setEnabled(false);

        this.statusBar.add(pageSizeLabel, 16, 0.0);
        this.statusBar.add(itemsLabel, 18, 0.0);
        this.statusBar.add(prevButton, 8, 0.0);
        this.statusBar.add(pageLabel, 7, 0.0);
        this.statusBar.add(nextButton, 8, 0.0);

    }

	private void getTransactionData() {
		// Request attributes 1, 2, 6 and 7 carry transaction, partner, start date and end date;
		// the rest stay empty.
		EDynArray request = new EDynArray();
		request.set(1, this.transactionField.getID());
		request.set(2, this.partnerField.getID());
		request.set(6, this.fromDate.getID());
		request.set(7, this.toDate.getID());
		try {
			// Argument 0 is the request and argument 1 the READ mode; the rows come back in
			// argument 2.
			EclipseSubroutine subr = new EclipseSubroutine("B2B.API.TRANS.UPD", 4);
			subr.setArg(0, request);
			subr.setArg(1, "READ");
			subr.call();
			this.responseData = new EDynArray(subr.getArg(2));
			// A search always shows its first rows, and handleSearch has already set pageNum to 1
			// to match.
			setTableData(this.responseData, 1);
		} catch (SessionException e) {
			String msg = "Error calling B2B.API.TRANS.UPD";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}

	/**
	 * Shows the page of resp that starts at the 1-based startIndex, and uses the current pageNum
	 * and pageSize for the labels and arrows.
	 */
	private void setTableData(EDynArray resp, int startIndex) {
		// A null or empty result clears the table and shows Page 0/0 with both arrows off.
		if (resp == null || resp.dcount() == 0) {
			this.table.clearTable();
			this.pageLabel.setText("Page 0/0");
			this.itemsLabel.setText("Items on Page: 0");
			this.nextButton.setEnabled(false);
			this.prevButton.setEnabled(false);
			return;
		}
		int totalRec = resp.dcount();
		// Ceiling division: 60 rows at 25 per page give (60 + 24) / 25 = 3 pages.
		int totalPages = (totalRec + pageSize - 1) / pageSize;
		startIndex = Math.max(1, startIndex);
		// For page 3 of 60 rows, startIndex is 51 and endIndex is min(75, 60) = 60, so ten rows
		// are shown.
		this.endIndex = Math.min(startIndex + pageSize - 1, totalRec);
		dataForTable = new EDynArray();
		// Copied rows are renumbered from 1 so the table always receives a compact array.
		int counter=1;
		for (int i = startIndex; i <= endIndex; i++) {
			dataForTable.set(counter++, resp.get(i));
		}
		this.table.setData(dataForTable);
		this.itemsLabel.setText("Items on Page: " + this.table.getRowCount());
		this.nextButton.setEnabled(this.pageNum < totalPages);
		this.prevButton.setEnabled(this.pageNum > 1);
		// Save and Set Page Size become usable once data has been shown; this relies on
		// getExternalMenus having already created the menus.
		this.menus[0].getItem(0).setEnabled(true);
		this.menus[0].getItem(1).setEnabled(true);
		this.pageLabel.setText("Page " + this.pageNum + "/" + totalPages);
	}

    @Override
    public boolean hasExternalMenus() {
        return true;
    }

    @Override
    public Component[] getExternalMenus() {
        // The menus are built on the first request and reused after that.
        if (this.menus == null)
            createMenus();
        return menus;
    }

    private void createMenus() {
        this.menus = new EMenu[1];
        this.menus[0] = new EMenu("File", 'F');
        this.menus[0].addItem("Save as Excel", 115, 115, this);
        this.menus[0].addItem("Set Page Size", 112, 112, this);
        this.menus[0].addSeparator();
        this.menus[0].addExitItem(this);
        // Save and Set Page Size start disabled until setTableData shows a result.
        this.menus[0].getItem(0).setEnabled(false);
        this.menus[0].getItem(1).setEnabled(false);
    }

    @Override
    public String getTitle() {
        return "B2B API Calls Report";
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        // Dispatches on command text: the button labels "Search", "<" and ">", plus the menu and
        // popup item names; any other command is ignored.
        switch (cmd) {
            case "Search":
                handleSearch();
                break;
            case "Save as Excel":
                saveTableAsCSV(table);
                break;
            case "<":
                handlePageNavigation(-1);
                break;
            case ">":
                handlePageNavigation(1);
                break;
            case "Set Page Size":
                handleSetPageSize();
                break;
            case "Exit":
                this.closeWindow();
                break;
        }
    }

    private void handleSearch() {
        // Invalid input stops the search and leaves the current result and page untouched.
        if (!validateInput()) {
            return;
        }
        this.table.clearTable();
        // a new search always starts on the first page
        this.pageNum = 1;
        getTransactionData();
    }

    private void handlePageNavigation(int direction) {
        // The page count is recomputed from the stored result, and a move before the first or past
        // the last page does nothing.
        int totalPages = (responseData.dcount() + pageSize - 1) / pageSize;
        int newPageNum = pageNum + direction;
        if (newPageNum >= 1 && newPageNum <= totalPages) {
            this.table.clearTable();
            pageNum = newPageNum;
            // Page n starts at row (n - 1) * pageSize + 1, so page 2 at size 25 starts at row 26.
            setTableData(responseData, (pageNum - 1) * pageSize + 1);
        }
    }

    private void handleSetPageSize() {
        EDynArray result = EclipseOptionPane.showInputDialog("page", this, "Enter page size: ",
                new NumberInput("pageSize"));
        String pageSizeInput = result.get(1).toString();

        // An empty entry keeps the current page size.
        if (pageSizeInput.isEmpty())
            return;

        int newPageSize = result.get(1).toInt();
        if (newPageSize < 1) {
            EclipseOptionPane.showErrorMessage("page_size_error", this, "Page size must be greater than 0");
            return;
        }
        pageSize = newPageSize;
        int totalPages = responseData == null ? 0 : (responseData.dcount() + pageSize - 1) / pageSize;
        // Keeps pageNum in range: on page 3 of 60 rows, a size of 50 gives (60 + 49) / 50 = 2
        // pages, so page 2 shows rows 51 to 60; with no result, pageNum drops to 1.
        pageNum = Math.min(pageNum, Math.max(1, totalPages));
        pageSizeLabel.setText("Page Size: " + pageSize);
        // With no result yet, setTableData only resets the empty-table display.
        setTableData(responseData, (pageNum - 1) * pageSize + 1);
    }

    private boolean validateInput() {
        // The checks run in the order start date, end date, transaction, partner, and stop at the
        // first empty field, which gets focus.
        if (this.fromDate.getID().equals("")) {
            EclipseOptionPane.showErrorMessage("emptyDate1", this, "Start date is required.");
            this.fromDate.requestFocus();
            return false;
        }
        if (this.toDate.getID().equals("")) {
            EclipseOptionPane.showErrorMessage("emptyDate2", this, "End date is required.");
            this.toDate.requestFocus();
            return false;
        }
        if (this.transactionField.getID().equals("")) {
            EclipseOptionPane.showErrorMessage("emptyTransactionField", this, "Transaction Type is required.");
            this.transactionField.requestFocus();
            return false;
        }
        if (this.partnerField.getID().equals("")) {
            EclipseOptionPane.showErrorMessage("emptyPartnerField", this, "Partner is required.");
            this.partnerField.requestFocus();
            return false;
        }
        return true;
    }

	/**
	 * Quotes a value that contains a comma, quote or line break and doubles its inner quotes, so
	 * He said "hi", ok becomes "He said ""hi"", ok"; any other value passes through unchanged.
	 */
	private static String csvField(String value) {
		if (value.contains(",") || value.contains("\"") || value.contains("\n") || value.contains("\r")) {
			return "\"" + value.replace("\"", "\"\"") + "\"";
		}
		return value;
	}

	private void saveTableAsCSV(JTable table) {
		// The timestamp keeps default file names distinct down to the second.
		String timestamp = new SimpleDateFormat("MMddyyyy_HHmmss").format(new Date());
		String defaultFileName = "B2B_API_Calls_Report_" + timestamp + ".csv";

		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setSelectedFile(new File(defaultFileName));
		fileChooser.setDialogTitle("Choose Save Location");
		int option = fileChooser.showSaveDialog(null);

		if (option == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();

			// A chosen name without the .csv ending gets it appended.
			if (!file.getAbsolutePath().endsWith(".csv")) {
				file = new File(file.getAbsolutePath() + ".csv");
			}

			boolean isFileSaved = false;
			// try-with-resources closes the writer before the success message can appear.
			try (FileWriter writer = new FileWriter(file)) {
				TableModel model = table.getModel();
				int sumApiCalls = 0, sumSuccessCalls = 0, sumFailureCalls = 0;

				// Header cells come from the table model's column names, each followed by a comma.
				for (int i = 0; i < model.getColumnCount(); i++) {
					writer.write(model.getColumnName(i) + ",");
				}
				writer.write("\n");

				// Every stored row is exported, not only the visible page, and attributes 7 to 9
				// are summed for the totals line.
				for (int i = 1; i <= this.responseData.dcount(); i++) {
					sumApiCalls += Integer.parseInt(this.responseData.get(i, 7).toString());
					sumSuccessCalls += Integer.parseInt(this.responseData.get(i, 8).toString());
					sumFailureCalls += Integer.parseInt(this.responseData.get(i, 9).toString());
					for (int j = 1; j <= this.responseData.dcount(i); j++) {
						// Attribute 1 holds an internal date and is converted for display; the
						// other values are written as CSV fields, each followed by a trailing comma.
						if (j == 1)
							writer.write(ToolsDateTime.convertEclipseDate(this.responseData.get(i, j).toString()) + ",");
						else
							writer.write(csvField(this.responseData.get(i, j).toString()) + ",");
					}
					writer.write("\n");
				}
				// Six empty fields line the three sums up under the call-count, success and
				// failure columns.
				writer.write(",,,,,," + sumApiCalls + "," + sumSuccessCalls + "," + sumFailureCalls + "\n");
				// This flag is set only after every write has succeeded, so a failed export shows
				// the error dialog alone.
				isFileSaved = true;
			} catch (IOException ex) {
				LOGGER.error("Error happend while exporting.", ex);
				EclipseOptionPane.showMessageDialog(this, "Error saving file!", "Error", JOptionPane.ERROR_MESSAGE);
			}
			if (isFileSaved) {
				// The success message is queued on the event thread after the save returns.
				SwingUtilities.invokeLater(() -> {
					EclipseOptionPane.showMessageDialog(this, "File saved successfully!", "Success",
							JOptionPane.INFORMATION_MESSAGE);
				});
			}
		}
	}

}
