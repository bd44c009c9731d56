/*
 * A Switchable panel that edits the control record deciding which forms have their XML captured,
 * where the XML is stored, and how long it is kept. When the panel is selected, loadData copies
 * the archive types read at construction and appends three more, builds one table row per form,
 * and fills the capture columns from the matching control entries. The table, checkbox and
 * location listeners each set a dirty flag. saveData runs from the Save menu item or before the
 * panel is deselected or closed. It rebuilds the control record from the checked rows, mapping
 * each form back to its type code and a document id, then writes it through Tools.updateRecord.
 */
package com.obnedor.maintenance.forms;

import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.FieldKey;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.switcher.Switchable;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableSortDescriptor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;

public class EclipseFormsXMLCapture extends Switchable implements TableInputChangeListener, ActionListener, ItemListener, InputChangeListener {

	private static final long	serialVersionUID	= 1985040313515807434L;

	/**
	 * Set by the table listener and cleared after each load and after each successful save;
	 * saveData checks it along with captureChanged and locationChanged.
	 */
	private boolean			tableChanged;

	private EclipseCheckBox		enableCapture;
	private EclipseTable		table;

	/**
	 * Attribute 1 holds the enable flag and attribute 2 the default location. Attributes 3 to 7
	 * are parallel multi-values: type code, location, purge days, max docs and document id.
	 */
	private EDynArray			controlRecord;
	/**
	 * Attribute 1 holds area names, and attributes 2 and 3 hold each area's form names and codes
	 * as parallel subvalues. loadData rebuilds this from baseArchTypes so the appended types are
	 * not added again on every load.
	 */
	private EDynArray			archTypes;
	private EDynArray			baseArchTypes;

	private InputField			captureLocation;

	private TableSortDescriptor	sortDescriptor;

	private boolean			captureChanged;
	private boolean			locationChanged;

	protected static final String	CAPTURE_CTRL		= "ECLIPSE.FORMS.XML.CAPTURE";
	protected static final String	TYPES_CTRL		= "ECLIPSE.FORMS.ARCH.TYPES";
	protected static final String	DIR_PATH			= "msg-out/jmForms/bak";
	/**
	 * Shown in a location cell whose stored value is empty, meaning the row uses the default
	 * storage location.
	 */
	protected static final String	DEFAULT_STR		= "**default**";

	/**
	 * Zero-based table column indexes matching cols[2] and cols[3]. The control-record and
	 * row-data attributes for the same columns are one-based (3 and 4).
	 */
	protected static final int		CAPTURE_COL		= 2;
	protected static final int		LOCATION_COL	= 3;

	/**
	 * Constructor.
	 */
	public EclipseFormsXMLCapture() {

		controlRecord = Tools.readControlRecord(CAPTURE_CTRL);
		archTypes = Tools.readControlRecord(TYPES_CTRL);
		// Kept as an untouched copy so each loadData can start again from the types read here.
		baseArchTypes = new EDynArray(archTypes);
		EclipseTableColumn[] cols = new EclipseTableColumn[6];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Area", false, 15);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Form", false, 15);
		cols[2] = TableColumnFactory.createCheckBoxColumn("Capture XML", true);
		// The location stays locked unless the row's Capture XML box is checked, as enforced by
		// XMLCaptureTable, and PathColumnRenderer handles the default-location display.
		cols[3] = TableColumnFactory.createInputTableColumn("Location", null, 999, true, false, 30);
		cols[3].setCellRenderer(new PathColumnRenderer());
		cols[4] = TableColumnFactory.createNumberColumn("Purge Days", 0, 0, true, 3);
		cols[5] = TableColumnFactory.createNumberColumn("Max Docs", 0, 0, true, 5);

		table = new XMLCaptureTable(cols, false);
		table.setHelpID("eclipseFormsXMLCaptureTable");
		table.addTableInputChangeListener(this);
		// set starting sort to area, form
		sortDescriptor = new TableSortDescriptor();
		// Column 0 (Area) is the first sort key and column 1 (Form) the second; the descriptor is
		// applied after each load.
		sortDescriptor.addColumn(0, 0);
		sortDescriptor.addColumn(1, 0);

		setLayout(new BorderLayout(0, 0));
		add(table.getScrollContainer(), BorderLayout.CENTER);

		JPanel topPanel = new JPanel();
		add(topPanel, BorderLayout.NORTH);
		GridBagLayout gbl_topPanel = new GridBagLayout();
		gbl_topPanel.columnWidths = new int[] { 0, 0, 0 };
		gbl_topPanel.rowHeights = new int[] { 0, 0, 0 };
		gbl_topPanel.columnWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		gbl_topPanel.rowWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		topPanel.setLayout(gbl_topPanel);

		GridBagConstraints gbc_enableCapture = new GridBagConstraints();
		gbc_enableCapture.insets = new Insets(0, 5, 5, 0);
		gbc_enableCapture.gridx = 0;
		gbc_enableCapture.gridy = 0;
		gbc_enableCapture.anchor = GridBagConstraints.WEST;
		enableCapture = new EclipseCheckBox("enableCapture", "Enable XML Capturing");
		enableCapture.addItemListener(this);
		topPanel.add(enableCapture, gbc_enableCapture);

		ELabel lblDefaultXmlStorage = new ELabel("captureLocation", "Default XML Storage Location");
		GridBagConstraints gbc_lblDefaultXmlStorage = new GridBagConstraints();
		gbc_lblDefaultXmlStorage.insets = new Insets(0, 5, 5, 0);
		gbc_lblDefaultXmlStorage.anchor = GridBagConstraints.WEST;
		gbc_lblDefaultXmlStorage.gridx = 0;
		gbc_lblDefaultXmlStorage.gridy = 1;
		topPanel.add(lblDefaultXmlStorage, gbc_lblDefaultXmlStorage);

		captureLocation = new InputField("captureLocation", null, 999, false);
		captureLocation.setPreferredWidth(50);
		captureLocation.addInputChangeListener(this);
		lblDefaultXmlStorage.setLabelFor(captureLocation);

		GridBagConstraints gbc_captureLocation = new GridBagConstraints();
		gbc_captureLocation.anchor = GridBagConstraints.WEST;
		gbc_captureLocation.insets = new Insets(0, 5, 5, 0);
		gbc_captureLocation.gridx = 1;
		gbc_captureLocation.gridy = 1;
		topPanel.add(captureLocation, gbc_captureLocation);
	}

	@Override
	protected JMenuItem[] getAdditionalFileMenuItems() {
		// Adds a Save entry with Ctrl+S. actionPerformed reacts only when the event's command
		// equals "Save".
		EMenuItem[] items = new EMenuItem[1];
		items[0] = new EMenuItem("Save");
		items[0].setMnemonic('S');
		items[0].setAccelerator(KeyStroke.getKeyStroke('S', InputEvent.CTRL_MASK, false));
		items[0].addActionListener(this);

		return items;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Save selected
		String cmd = e.getActionCommand();
		// Saving from the menu passes false, so nothing is asked and any pending change is written
		// at once.
		if (cmd.equals("Save"))
			saveData(false);
	}

	@Override
	public void inputValueChanged(TableInputChangeEvent evt) {
		tableChanged = true;
	}

	@Override
	public String getTitle() {
		return "Eclipse Forms XML Capture";
	}

	@Override
	protected void wasSelected() {
		loadData();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obnedor.switcher.Switchable#willBeDeselected()
	 */
	@Override
	protected boolean willBeDeselected() {
		// Deselection goes ahead only if saveData(true) returns true. That happens when nothing
		// changed, when the user answers No, or when the write succeeds.
		return windowCloseAllowed();
	}

	protected void loadData() {
		int typeCtr;
		int formCtr;
		int controlPos;
		int formNameCount;
		archTypes = new EDynArray(baseArchTypes);
		// Counts the areas in attribute 1, so the appended types take the next value positions;
		// with 4 base areas they land at 5, 6 and 7.
		int archTypeCount = archTypes.get(1).dcount(1);

		// append additional arch types
		archTypeCount++;
		archTypes.set(1, archTypeCount, "Accounts Payable");
		archTypes.set(2, archTypeCount, "AP Checks");
		archTypes.set(3, archTypeCount, "CHECK");
		archTypeCount++;
		archTypes.set(1, archTypeCount, "Reports");
		archTypes.set(2, archTypeCount, "Hold File");
		archTypes.set(3, archTypeCount, "HOLD");
		archTypeCount++;
		archTypes.set(1, archTypeCount, "Reports");
		archTypes.set(2, archTypeCount, "AP Doc Images");
		archTypes.set(3, archTypeCount, "DOCIMG");

		EDynArray formAreas = archTypes.get(1);
		EDynArray formNames = archTypes.get(2);
		EDynArray formCodes = archTypes.get(3);
		EDynArray dispData = new EDynArray("");
		int tablePos = 1;
		// Attribute 1 of the control record is the enable flag.
		enableCapture.setValue(controlRecord.get(1).toString());
		// get the location of the capture files
		String tmpLoc = controlRecord.get(2).toString();
		if ("".equals(tmpLoc)) {
			try {
				EclipseSubroutine subr = new EclipseSubroutine("GET.PATH", 1);
				subr.call();
				tmpLoc = subr.getArg(0);
				String sepChar = tmpLoc.substring(0, 1);
				tmpLoc += (sepChar + "msg-out" + sepChar + "jmForms" + sepChar + "bak");
			} catch (SessionException se) {

				tmpLoc = "";
			}
		}

		captureLocation.setValue(tmpLoc);

		// Emits one row per form name inside each area; tablePos is the running one-based row
		// number across all areas.
		for (typeCtr = 1; typeCtr <= archTypeCount; typeCtr++) {
			formNameCount = formNames.dcount(1, typeCtr);
			for (formCtr = 1; formCtr <= formNameCount; formCtr++) {
				dispData.set(tablePos, 1, formAreas.get(1, typeCtr));
				dispData.set(tablePos, 2, formNames.get(1, typeCtr, formCtr));
				// show existing data if any
				EDynArray thisFormCode = formCodes.get(1, typeCtr, formCtr);
				// Finds the form code among the control record's attribute 3 values. A hit marks
				// the row as captured and copies the location, purge days and max docs from the
				// same position. Without a hit, columns 3 to 6 stay empty and the row shows
				// unchecked.
				controlPos = controlRecord.locate(thisFormCode, 3, 1);
				if (controlPos > 0) {
					dispData.set(tablePos, 3, true);
					dispData.set(tablePos, 4, controlRecord.get(4, controlPos));
					dispData.set(tablePos, 5, controlRecord.get(5, controlPos));
					dispData.set(tablePos, 6, controlRecord.get(6, controlPos));
				}
				tablePos++;
			}
		}

		// The flags are cleared only after the table and fields are filled, so the values loaded
		// here do not count as user changes.
		table.setData(dispData);
		tableChanged = false;
		table.setSort(sortDescriptor);
		captureChanged = false;
		locationChanged = false;
	}

	@Override
	public boolean windowCloseAllowed() {
		return saveData(true);
	}

	private boolean saveData(Boolean cancelAllowed) {
		int answer;
		// captureLocation.getID() is read as the field's value. While capture is enabled it must
		// not be empty, and returning false keeps the panel from being deselected or closed.
		if ("".equals(captureLocation.getID()) && enableCapture.isSelected()) {
			String errMsg = "Default capture location must be specified.";
			EclipseOptionPane.showConfirmDialog("captureXMLSaveChanges", getContentPane(), errMsg, "Eclipse Forms Diagnostics",
					0, EclipseOptionPane.ERROR_MESSAGE);
			return false;
		}
		// With no flag set, nothing is written and the method returns true.
		if (tableChanged || captureChanged || locationChanged) {
			// only ask user if cancel allowed
			if (cancelAllowed) {
				// The question is asked only when cancelAllowed is true. No returns true without
				// writing, and any other answer goes on to save.
				answer = EclipseOptionPane.showConfirmDialog("captureXMLSaveChanges", getContentPane(),
						"Do you wish to save your changes?", "Eclipse Forms Diagnostics", EclipseOptionPane.YES_NO_OPTION,
						EclipseOptionPane.QUESTION_MESSAGE);
				if (answer == EclipseOptionPane.NO_OPTION) {
					return true;
				}
			}
			// prepare the new capture control record
			EDynArray newControlRec = new EDynArray(enableCapture.getValue());
			newControlRec.set(2, captureLocation.getID());

			EDynArray allTableData = table.getData();

			int rowCtr;
			int maxRows = allTableData.dcount();
			EDynArray rowData;
			int recMV = 1;
			for (rowCtr = 1; rowCtr <= maxRows; rowCtr++) {
				rowData = allTableData.get(rowCtr);

				// A checked Capture XML cell is stored as "1"; any other value leaves the row out
				// of the record.
				if ("1".equals(rowData.get(1, 3, 1).toString())) {
					// find the corresponding code for the form
					String formName = rowData.get(1, 2, 1).toString();
					// The form name is looked up in archTypes, and the value and subvalue
					// positions it was found at are reused to read the parallel code in attribute
					// 3.
					FieldKey archPos = archTypes.find(formName);
					if (archPos != null) {
						// set tag to 3 so we can get the code for controlrec
						archPos = FieldKey.getFieldKey(3, archPos.vm_pos, archPos.svm_pos);
						String thisType = archTypes.get(archPos).toString();
						// recMV grows only for written rows, so attributes 3 to 7 stay packed and
						// aligned at the same multi-value positions.
						newControlRec.set(3, recMV, thisType);
						newControlRec.set(4, recMV, rowData.get(1, 4, 1)); // location
						newControlRec.set(5, recMV, rowData.get(1, 5, 1)); // purge days
						newControlRec.set(6, recMV, rowData.get(1, 6, 1)); // max docs
						// now determine the control rec doc id from type
						String docID;
						// Maps the type code to the document id stored in attribute 7; a code not
						// listed gets an empty id.
						switch (thisType) {
						case "POE-ORD":
							docID = "PURCHASE.ORDER";
							break;
						case "POE-DIR":
							docID = "PURCHASE.DIRECT";
							break;
						case "POE-BID":
							docID = "PURCHASE.BID";
							break;
						case "POE-REG":
							docID = "PURCHASE.REGISTER";
							break;
						case "SOE-BID":
							docID = "SALES.BID";
							break;
						case "SOE-PICK":
							docID = "SALES.PICK";
							break;
						case "SOE-YARD":
							docID = "SALES.YARD";
							break;
						case "SOE-INV":
							docID = "INVOICE";
							break;
						case "SOE-ACK":
							docID = "SALES.ACK";
							break;
						case "SOE-CUT":
							docID = "SALES.CUT";
							break;
						case "SOE-ROUTE":
							docID = "SALES.ROUTING";
							break;
						case "SOE-SUM":
							docID = "SALES.SUM";
							break;
						case "SOE-WORK":
							docID = "SALES.WORK";
							break;
						case "SOE-PLAN":
							docID = "PLAN.LIST";
							break;
						case "SOE-MFST":
							docID = "MANIFEST";
							break;
						case "SOE-SHIP":
							docID = "SALES.SHIP";
							break;
						case "TOE-BID":
							docID = "TRANSFER.QUOTE";
							break;
						case "TOE-XFER":
							docID = "TRANSFER";
							break;
						case "TOE-REG":
							docID = "TRANSFER.REGISTER";
							break;
						case "TOE-SHIP":
							docID = "TRANSFER.SHIPPER";
							break;
						case "ACCT-STMT":
							docID = "STATEMENT";
							break;
						case "CHECK":
							docID = "PAYABLE.CHECK";
							break;
						case "DOCIMG":
							// "DOCIMG" uses its own type code as the document id.
							String docimg = "DOCIMG";
							docID = docimg;
							break;
						case "HOLD":
							docID = "HOLD";
							break;
						default:
							docID = "";
						}

						newControlRec.set(7, recMV, docID);
						recMV++;
					}
				}
			}
			// now save the new control rec
			String errMsg = Tools.updateRecord(getContentPane(), CAPTURE_CTRL, newControlRec, controlRecord, false, "", "CONTROL", true,
					true);
			// A non-empty message from updateRecord means the write failed; the flags stay set, so
			// the changes are still pending.
			if (!"".equals(errMsg)) {
				EclipseOptionPane.showConfirmDialog("captureXMLSaveChanges", getContentPane(), errMsg, "Eclipse Forms Diagnostics",
						0, EclipseOptionPane.ERROR_MESSAGE);
				return false;
			} else {
				tableChanged = false;
				captureChanged = false;
				locationChanged = false;
				// After a successful write, the saved record becomes the current one for later
				// loads and saves.
				controlRecord = new EDynArray(newControlRec);
			}
		}

		return true;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getItemSelectable();
		// Any state change of the checkbox marks the capture flag. This includes a change made by
		// loadData, which clears the flag again once loading ends.
		if (source == enableCapture) {
			captureChanged = true;
		}

	}

	@Override
	public void inputValueChanged(InputChangeEvent e) {
		Object source = e.getSource();
		if (source == captureLocation) {
			locationChanged = true;

		}
	}

	/**
	 * Local extension of EclipseTable that only allows the location to be edited when capture is checked.
	 */
	private class XMLCaptureTable extends EclipseTable {

		private static final long serialVersionUID = 1L;

		public XMLCaptureTable(EclipseTableColumn[] columns, boolean new_del_ok) {
			super(columns, new_del_ok);
		}

		/*
		 * Disable the opportunity to edit the disk location if XML capture isn't enabled.
		 * 
		 * (non-Javadoc)
		 * 
		 * @see com.obnedor.table.EclipseTable#isCellEditable(int, int)
		 */
		@Override
		public boolean isCellEditable(int row, int col) {

			// The base rules apply first. The location column then becomes editable only when the
			// same row's capture cell reads "1".
			boolean editable = super.isCellEditable(row, col);
			if (editable && (col == LOCATION_COL)) {
				EDynArray tmpchk = new EDynArray(EclipseFormsXMLCapture.this.table.getValueAtAbsolute(row, CAPTURE_COL));
				if (!"1".equals(tmpchk.toString(1, 1, 1))) {
					editable = false;
				}
			}

			return editable;
		}

	}

	/**
	 * Column renderer for the location column, showing a placeholder when the default location is used.
	 */
	private class PathColumnRenderer extends EclipseDisplayRenderer {
		private static final long	serialVersionUID	= 1L;

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.obnedor.table.EclipseDisplayRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean,
		 * boolean, int, int)
		 */
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// Empty locations and the default location swap back and forth in the model. While the
			// cell is selected, focused and editable, an empty value is replaced by the default
			// location so editing starts from it. Otherwise a value equal to the default is
			// cleared back to empty and shown as DEFAULT_STR. As a result, rows using the default
			// are saved with an empty location.
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			EDynArray tmpValue = new EDynArray(value);
			String textValue = tmpValue.toString(1, 1, 1);
			XMLCaptureTable captureTable = (XMLCaptureTable) table;
			boolean editable = captureTable.isCellEditable(row, column);
			if (isSelected && editable && hasFocus) {
				// put real default in table if empty
				if ("".equals(textValue)) {
					setDefaultValueAt(row, column, false);
					setText(captureLocation.getID());
					captureTable.setValueAtAbsolute(captureLocation.getID(), row, column, false);
				}
			}
			// This runs for every cell not being edited, so the default path typed into a row is
			// replaced by an empty value the next time it is painted.
			if (!(isSelected && hasFocus && editable)) {
				// remove the default value from the table
				if (captureLocation.getID().equals(textValue)) {
					captureTable.setValueAtAbsolute("", row, column, false);
					textValue = "";
					setDefaultValueAt(row, column, true);
				}

				if ("".equals(textValue)) {
					setText(DEFAULT_STR);
					setDefaultValueAt(row, column, true);
					captureTable.setValueAtAbsolute("", row, column, false);
				} else {
					setText(textValue);
					setDefaultValueAt(row, column, false);
				}
			}

			return this;
		}

	}
}
