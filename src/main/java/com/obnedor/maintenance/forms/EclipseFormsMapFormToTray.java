/*
 * Shows a switcher tab for the printer loaded in a shared EclipseFormsPrinterSettings, with a
 * table of a mapped checkbox, a form name and a tray, and saves edits back through that settings
 * object. Selecting the tab loads the rows and valid trays from the settings. Edits set a changed
 * flag, which leaving the tab or closing the window checks before offering a save and validating
 * form assignment. The "Accounts Payable Check" row gets a status icon and a tooltip driven by an
 * additional-data flag, and double-clicking it edits the check-printing control record in a dialog
 * run as a submitted task.
 */
package com.obnedor.maintenance.forms;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.switcher.Switchable;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * Form Maintenance tab to retrieve setup for an associated printer
 * that is currently available and return those settings to Eclipse.
 * The user can change any of these settings and save them back to
 * Eclipse.
 * 
 *
 */
 public class EclipseFormsMapFormToTray extends Switchable
						 implements ActionListener {

/**
 * Context.
 */
protected EclipseFormsPrinterSettings efps;
 protected ContentPane parent;
 protected EMenuItem saveMenuItem;
 
 protected EclipseTable formsTable;
 
 /** 
  * Changed flag. Should be set when any change is made.
  */
 protected boolean changed;

 
 protected ELabel messageLabel;
 
 /**
  * Validates the Trays column, and its list is replaced by setValidTrays once a printer is loaded.
  */
 protected DataValidation validTrays;
 protected EDynArray validForms;
 protected EDynArray formsNotAssigned;
 
 
 /**
  * The working copy and its original snapshot are compared so that the control record is written
  * only when the dialog changed it.
  */
 protected EDynArray checkPrintControlRecord;
 protected EDynArray origCheckPrintControlRecord;
 
 /**
  * These are static, so they are shared by all instances and reassigned each time init runs.
  */
 protected static Image completeImage;
 protected static Image warnImage;  

 protected final static long serialVersionUID = 1L;
 protected final static String helpid = "eclipseformsprintermaintenance~";
 
 protected static final String TOOLTIP_WARNING = "Remittance printing settings not completed. " +
		"Double-click to edit settings."; 
 protected static final String TOOLTIP_COMPLETED = "Remittance printing settings completed."; 
 
 protected static final String FORM_ADDL_KEY = "Additional Form Info";
 
 /**
  * These model indexes match the order of the cols array built in init.
  */
 protected static final int MAPPED_COLUMN = 0;
 protected static final int FORMS_COLUMN = 1;
 protected static final int TRAYS_COLUMN = 2;
 
 /**
  * Constructor.
  * @param efps a valid instance of EclipseFormsPrinterSettings.
  */
 public EclipseFormsMapFormToTray(EclipseFormsPrinterSettings efps) {
 	this.efps = efps;
 	
 	this.parent = this.getContentPane();
 	
 	init ();
 }
 
 protected void init() {
 	changed = false;
 	
 	this.setLayout(new BorderLayout());
 	
 	//Begin: Column definitions for Forms Table...
 	String msg = "Select the document you want to print and the corresponding tray ";
 	msg += "of this printer.";
 	
 	formsTable = null;
 	
 	// Loaded before the renderer and tooltip can need them.
 	completeImage = ImageLoader.getImage ("accept.png");
 	warnImage = ImageLoader.getImage ("error_warn.png");
 	
 	validTrays = new DataValidation (" ");
 	
 	EclipseTableColumn[] cols = new EclipseTableColumn [3];
 	
 	//---FORMS column...
	cols [0] = TableColumnFactory.createCheckBoxColumn ("");
	cols [1] = TableColumnFactory.createReadOnlyColumn ("Forms", false, 30);
	cols [1].setCellRenderer(new EclipseFormsMapFormsRenderer());
	
	// The allowed tray values come from validTrays, so they stay empty of printer trays until
	// setValidTrays runs.
	cols [2] = TableColumnFactory.createInputTableColumn ("Trays",
													validTrays, 20, true, false, true, 20);
	
	formsTable = new EclipseTable (cols, false, true, false) {
		private static final long serialVersionUID = -2772826108035296967L;
		public String getToolTipText(MouseEvent event) {
			// formsTable is still null while the EclipseTable constructor runs, so this guard
			// avoids dereferencing it if a tooltip is requested then.
			if (formsTable == null)
				return null;
			
			int row = this.rowAtPoint(event.getPoint());
			if (row < 0 || row >= this.getRowCount())
				return null;
			
			int column = formsTable.columnAtPoint(event.getPoint());
			
			// A tooltip appears only over the Forms cell of an "Accounts Payable Check" row whose
			// Forms-column ID value is true, and the additional-data flag picks completed or
			// warning.
			if (column == FORMS_COLUMN 
					&& formsTable.getValueAt(row, FORMS_COLUMN)
						.equals("Accounts Payable Check")
					&& Tools.uniBoolean(formsTable.getIDValueAt(row, FORMS_COLUMN))) {
				if (Tools.uniBoolean(formsTable.getAdditionalData(
							FORM_ADDL_KEY, row)))
					return TOOLTIP_COMPLETED;
				else
					return TOOLTIP_WARNING;
			} else
				return null;
		}
	};
	formsTable.setEnterToTabMap();
	formsTable.setHelpID("formsTable");
	formsTable.setVisibleRowCount(10);
 	// The table stays disabled until wasSelected loads data for a printer.
 	formsTable.setEnabled(false);
 	formsTable.setToolTipEnabled(true);
 	formsTable.setEditabilityVerifier(new EditabilityVerifier () {
		public boolean verifyEditability(int row, int col) {
			return true;
		}
      });
 	
 	// Every cell edit goes through doTableChange, which marks the tab changed and adjusts the
 	// tray.
 	formsTable.addTableInputChangeListener(new TableInputChangeListener() {
			public void inputValueChanged(TableInputChangeEvent evt) {
				doTableChange(evt);
			}
		}
  	);
 	
 	formsTable.addMouseListener(new MouseAdapter() {
		public void mouseClicked (MouseEvent e) {
			// The double-click checks the clicked row, but editCheckPrintInfo acts on the selected
			// row.
			if (e.getClickCount () == 2) {
				int row = formsTable.rowAtPoint(e.getPoint());
				if (row >= 0 && formsTable.getDisplayValueAt(row, FORMS_COLUMN)
					.equals("Accounts Payable Check"))
					editCheckPrintInfo();
			}
		}
	});
	
 	formsTable.setAutoResizeMode (JTable.AUTO_RESIZE_ALL_COLUMNS);
 	// The content pane is also notified of input changes, in addition to the listener above.
 	formsTable.addTableInputChangeListener (getContentPane());
 	
	JPanel hdrPanel = new JPanel(new BorderLayout());
	hdrPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	hdrPanel.add(new ELabel ("", msg), BorderLayout.WEST);
	
	JPanel formsPanel = new JPanel(new BorderLayout());
	formsPanel.add(hdrPanel, BorderLayout.NORTH);
	
	formsPanel.add(formsTable.getScrollContainer(), BorderLayout.CENTER);
	
	this.add(formsPanel, BorderLayout.CENTER);
 }
 
 
 /**
  * Reads the valid trays for this printer from the Eclipse data system
  * and sets the lookup and lookup values in validTrays DataValidation
  * object to those values. Must have a loaded printer record in order to work.
  */
 protected void setValidTrays() {
 	// The same list is used for both lookup values and display values.
 	EDynArray valid_trays = efps.getValidTrays();
 	
 	validTrays.setDataList(valid_trays, valid_trays);
 	
 }
 
 /**
  * Invalid trays are removed before the rows are pushed into the table, and valid trays are loaded
  * only when a printer is loaded.
  */
 protected void wasSelected() {
	 EDynArray tableData = efps.getFormTableData();
	 if (tableData != null) {
		 //If some trays in the last retrieved setup are no longer valid,
		 //remove them 
		 if (efps.traysNoLongerValid != null
				 && ! efps.traysNoLongerValid.equals(""))
			 efps.removeTraysFromTableData(efps.traysNoLongerValid);
		formsTable.setData(tableData);
		formsTable.setEnabled(true);
		EDynArray addlTableData = efps.getAddlFormTableData();
		// Applies the saved Accounts Payable Check flag to matching rows after setData, because
		// setAddlTableData reads the rows back from the table.
		if (addlTableData != null)
			setAddlTableData(addlTableData);
	 }
	 
	 if (efps.isPrinterLoaded())
		 setValidTrays();
	 
 }
 
 /**
  * Leaving the tab goes through the same save and validation check as closing the window.
  */
 protected boolean willBeDeselected() {
 	return windowCloseAllowed ();
 }
 

 /**
  * The steps run in order and stop at the first failure, which returns false and leaves changed
  * set. The table data is pushed into efps first, so the tray and assignment checks see the
  * current edits.
  */
 protected boolean saveTable () {
 	if (! efps.isPrinterLoaded())
 		return false;
 	
 	efps.setFormTableData(formsTable.getData());
 	
 	if (! efps.checkTraysAllowed())
 		return false;
 	if (! efps.checkFormAssignment())
 		return false;
 		
 	if (! efps.savePrinterSettings (1))
 		return false;
 	changed = false;
 	return true;
 }
 
 protected boolean windowCloseAllowed() {
 	if (changed) {
 		// When the user accepts the save, a failed save blocks closing.
 		if (efps.confirmSave()) {
 			if (! saveTable ())
 				return false;
 		} else {
 			
 			//We are getting rid of all changes,but, we still need to check
 			//for unassigned forms to avoid forms/trays that won't print
 			if (! efps.checkFormAssignment())
 				return false;
 			
 			// Declining the save clears the flag without reverting the table, so the user is not
 			// prompted again.
 			changed = false;
 			
 		}
 	} else if (! efps.checkFormAssignment())
 		return false;	
 	
 	return true;
 }
 
 /**
  * Override from Switchable. Returns menu items to be built
  * into the standard EMS menu
  */
 protected JMenuItem[] getAdditionalFileMenuItems () {
 	// Provides one Save item with Ctrl+S, routed back to actionPerformed.
 	EMenuItem[] items = new EMenuItem [1];
 
 	// save
 	items[0] = new EMenuItem("Save");
 	items[0].setMnemonic('S');
 	items[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, 
 				InputEvent.CTRL_MASK, false));
 	items[0].addActionListener(this);
 	saveMenuItem = items[0];
 	saveMenuItem.setEnabled (true); 
 	
 	return items;
 }
 
 /**
  * Method from ActionListener
  */
 public void actionPerformed (ActionEvent evt) {
 	String cmd = evt.getActionCommand ();
 	
 	// The result of saveTable is not used here, so a failed save just leaves changed set.
 	if (cmd.equals ("Save"))
 		saveTable ();
 }
 
 /**
  * Called when a table cell is edited. Clears the tray when a form is
  * unchecked, and sets the default tray when a form is checked for use
  * and only one tray is valid for the printer.
  * @param evt The TableInputChangeEvent that was caught by this class.
  */
 public void doTableChange(TableInputChangeEvent evt) {
 	int row = evt.getRow();
 	changed = true;
 	
 	if (! Tools.uniBoolean(formsTable.getIDValueAt(row, MAPPED_COLUMN))) {
 		formsTable.setIDValueAt("", row, TRAYS_COLUMN, false);
 		formsTable.setDisplayValueAt("", row, TRAYS_COLUMN, false);
 	} else {
 		int trayCnt = Tools.dcount(efps.useTrays.get(1),
 				'\u00fd');
 		
 		if (trayCnt == 1) {
 			formsTable.setIDValueAt(efps.useTrays.get(1, 1),
 					row, TRAYS_COLUMN, false);
 			formsTable.setDisplayValueAt(efps.useTrays.get(1, 1),
 					row, TRAYS_COLUMN, false);
 		}
 	}
 	
 }
 
 protected void setAddlTableData(EDynArray addlTableData) {
	 EDynArray tableData = formsTable.getData();
	 int rowCnt = Tools.dcount(tableData, '\u00fe');
	 String formId;
	 for (int i = 0; i < rowCnt; i++) {
		 formId = tableData.get(i + 1, 2).toString();
		 if (formId.equals("Accounts Payable Check")) {
			 formsTable.setAdditionalData(FORM_ADDL_KEY, 
						addlTableData.get(1, 1), i);
		 }
	 }
 }
 
 /**
  * Renders the Forms column, drawing a status icon for the
  * Accounts Payable Check form when it is mapped.
  * @see com.obnedor.table.EclipseDisplayRenderer
  */
 public class EclipseFormsMapFormsRenderer extends EclipseDisplayRenderer
 									implements ImageObserver {
	 
	 /**
	  * These flags are reset on every render call and then read by paint, because one renderer
	  * instance serves every cell.
	  */
	 private boolean hasSettings = false; 
	 private boolean isCompleteImg = false;
	 
	 public Component getTableCellRendererComponent (
				JTable jtable,
				Object value, 
				boolean isSelected, boolean hasFocus,
				int row, int col) {
		 hasSettings = false;
		 isCompleteImg = false;
		 
		 disp_value.setValue (value);
		
		 super.getTableCellRendererComponent (jtable, value, isSelected, hasFocus,
								row, col);
	
		// Converting to the model index keeps the Forms-column check correct if columns are
		// reordered.
		int modCol = table.convertColumnIndexToModel (col);
	
		switch (modCol) {
		case FORMS_COLUMN:
			if (value.equals("Accounts Payable Check")) {
				// A status icon is shown only when the row's mapped box is checked. Its flag then
				// chooses the complete image or the warning image.
				if (Tools.uniBoolean(table.getIDValueAt(row, MAPPED_COLUMN))) {
					hasSettings = true;
					if (Tools.uniBoolean(table.getAdditionalData(
							FORM_ADDL_KEY, 
							row)))
						isCompleteImg = true;
					else
						isCompleteImg = false;
				} else {
					hasSettings = false;
					isCompleteImg = false;
				}
			}
			break;
		default:
			break;
		}
		
		return this;
		
	 }
	
	 /**
	  * The icon is drawn after normal painting, so it sits on top of the cell text.
	  */
	 public void paint (Graphics g) {
		super.paint (g);
		
		int modCol = table.convertColumnIndexToModel (col);
		
		switch (modCol) {
		case FORMS_COLUMN:
			if (this.hasSettings) {
				if (this.isCompleteImg)
					drawImageInCellRight (completeImage, g, this);
				else {
					drawImageInCellRight (warnImage, g, this);
				}
			}
			break;
		default:
			break;
		}
	
	}
	
	private EDynArray disp_value = new EDynArray ();
 	
 }
 
 /**
  * Places the image 20 pixels left of the cell's right edge and centres it vertically. For
  * example, a 25-pixel cell and a 16-pixel image give y = 25 - 16 - 4 = 5.
  */
 private void drawImageInCellRight (
		 Image img, Graphics g, JComponent comp) {
	 // Image.getHeight returns -1 while the image is still loading, and the component is passed as
	 // the observer.
	 int h = img.getHeight (comp);
	 int x = comp.getWidth () - 20;
	 int y = comp.getHeight () - h - (comp.getHeight () - h) / 2;
	 
	 g.drawImage (img, x, y, comp);
 }
 
 private void editCheckPrintInfo () {
	// The selected row is read before the task is submitted, and nothing happens when no row is
	// selected.
	final int row = formsTable.getSelectedRow();
	 if (row < 0)
		 return;

	 getContentPane().getTaskManager().submitTask(
				new Runnable () {
					public void run () {
						// A copy is taken right after reading so that later changes can be
						// detected by comparison.
						checkPrintControlRecord = Tools.readControlRecord(
							"ECLIPSE.FORMS.CHECKS");

						origCheckPrintControlRecord = new EDynArray(checkPrintControlRecord);

						String printerID = efps.getPrinterID();
				 		EDynArray validTrays = efps.getValidTrays();
				 		EDynArray validForms = efps.getValidForms();
				 		EclipseFormsCheckPrintSettings checkSettings = new EclipseFormsCheckPrintSettings (
 											printerID, validTrays, validForms, checkPrintControlRecord);
				 		
				 		EclipseWindowController.showDialog(getContentPane(), checkSettings, true);
						// The new control record is applied only when the dialog reports return
						// option 3.
						if (checkSettings.getReturnOption() == 3) {
							checkPrintControlRecord = new EDynArray(
										checkSettings.getNewControlRecord());
							// The record is written only if it differs from the copy read before
							// the dialog.
							if (!checkPrintControlRecord.equals(origCheckPrintControlRecord))
								Tools.updateRecord(getContentPane(),
										"ECLIPSE.FORMS.CHECKS",
										checkPrintControlRecord,
										origCheckPrintControlRecord,
										false,
										"", 
										"CONTROL", 
										false, 
										true);
							String addlDataFlag = "";
							// Looks up the printer ID in the raised fourth attribute, where a
							// positive position means it was found. The flag is set to the printer
							// ID only when the first attribute at that same position is non-empty,
							// and otherwise it stays empty.
							int pos = Tools.locate(
										efps.getPrinterID(),
										checkPrintControlRecord.get(4).raise(1), 
										0);
							if (pos > 0) {
								if (!checkPrintControlRecord.get(1, pos).equals(""))
									addlDataFlag = efps.getPrinterID();
							}
									
							
							// The selected row is read again when the dialog returns, rather than
							// the row captured above.
							formsTable.setAdditionalData(FORM_ADDL_KEY, 
									addlDataFlag, formsTable.getSelectedRow());
							
							// The flag is also stored in the settings, so wasSelected can reapply
							// it when the tab is shown again.
							efps.setAddlFormTableData(new EDynArray(addlDataFlag));
						}
					}	
				});
	 
 }

/**
* Return the name to be displayed for this class.
*/
public String getTitle () {
	return "Eclipse Forms Printer Maintenance - Map Form To Tray";
}

 
 
}
