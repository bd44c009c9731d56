package com.obnedor.maintenance.forms;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.ControlParameterEditor;
import com.obnedor.maintenance.control.ControlMaint;
import com.obnedor.maintenance.control.ControlRecordEditor;
import com.obnedor.switcher.Switchable;
import com.obnedor.table.EToolTipCondition;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Displays a list of available Eclipse Forms "Control Record" entries and opens the
 * matching editor for the selected one.
 */
public class EclipseFormsControlMaintenance extends Switchable {

	/** Table listing the control records */
	private EclipseTable		table;
	/**
	 * The records are fetched only on the first selection. Later selections reuse the table as it
	 * is and do not refresh it.
	 */
	private boolean				hasLoaded	= false;
	/** The CheckMark icon for display */
	protected static Image		infoImg;
	/**
	 * Icon for rows whose id is a class name. These images are static and are reloaded by every
	 * constructor call.
	 */
	protected static Image		tableImg;
	/** Logger */
	protected static final Logger LOGGER	= Logger.getLogger(EclipseFormsControlMaintenance.class);
	/** IDS Key for data stored in the cells identifies the control record id */
	private static final String	IDS			= "IDS";
	/** DISP Key for data stored in the cells provides the display name */
	private static final String	DISP		= "DISP";

	/**
	 * EclipseFormsControlMaintenance: Constructor
	 */
	public EclipseFormsControlMaintenance() {
		// load icon images
		infoImg = ImageLoader.getImage("accept.png");
		tableImg = ImageLoader.getImage("table.gif");
		EclipseTableColumn[] cols = { TableColumnFactory.createReadOnlyColumn("", false, 5),
			TableColumnFactory.createReadOnlyColumn("Description", false, 100)
		};

		// The first column shows only an icon. Its text is cleared by the renderer.
		cols[0].setCellRenderer(new EclipseFormsControlCellRenderer());
		// set tooltip conditions for the first column
		EToolTipCondition condition = new EToolTipCondition("colConditionIdEmpty");
		condition.setToolTipOnEmptyValue("No control record restrictions set");
		cols[0].addToolTipCondition(condition);
		condition = new EToolTipCondition("colConditionIdControl");
		condition.setToolTipOnAnyMatch("Control record settings active");
		cols[0].addToolTipCondition(condition);
		condition = new EToolTipCondition("colConditionIdFooter");
		condition.setToolTipOnExactMatch("2", "Double-click to access settings");
		cols[0].addToolTipCondition(condition);

		// build table
		table = new EclipseTable(cols, false) {
			/**
			 * Forced to override the Mouse action to handle the table layout differently
			 * 
			 * @see com.obnedor.table.EclipseTable#mouseReleased(java.awt.event.MouseEvent)
			 */
			@Override
			public void mouseReleased(MouseEvent e) {

				// A single click in the icon column fires the default action instead of the normal
				// mouse handling.
				if (e.getClickCount() == 1) {
					int col = columnAtPoint(e.getPoint());
					if (col == 0) {
						fireDefaultAction();
					} else {
						super.mouseReleased(e);
					}
				}
				// Only click counts other than one and two reach the final else branch, so
				// super.mouseReleased runs at most once per release.
				else if (e.getClickCount() == 2) {
					// grab the selected row and open it in maintenance mode
					int idToEdit = EclipseFormsControlMaintenance.this.table.getSelectedRow();
					// A value of -1 means no row is selected.
					if (idToEdit != -1) {
						EclipseFormsControlMaintenance.this.editRecord(idToEdit);
					}
				} else {
					super.mouseReleased(e);
				}
			}
		};

		// Set table options: single row selection
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setHelpID("controlTable");

		this.setLayout(new BorderLayout());
		this.add(table.getScrollContainer(), BorderLayout.CENTER);

	}

	/**
	 * when switchable is selected
	 */
	@Override
	protected void wasSelected() {
		if (!hasLoaded) {
			getControlRecords();
			hasLoaded = true;
		}
	}

	/**
	 * Call the subroutine that finds any records that can be edited within this module
	 */
	protected void getControlRecords() {
		try {
			// The second argument, 3, is the argument count. Argument 0 returns the ids and
			// argument 1 returns the rows for display.
			EclipseSubroutine subr = new EclipseSubroutine("EF.CTRL.MAINT.GET.DATA", 3);
			subr.call();
			EDynArray ids = new EDynArray(subr.getArg(0));
			EDynArray data = new EDynArray(subr.getArg(1));
			// move the ids over to the table
			for (int i = 1; i <= ids.dcount(); i++) {
				// The ids are 1-based in the dynamic array but rows are 0-based, so id n goes to
				// row n-1. The DISP value is taken from value 2 of each data attribute.
				table.setAdditionalData(IDS, ids.get(i), i - 1);
				table.setAdditionalData(DISP, data.get(i, 2), i - 1);
			}

			table.setData(data);
		} catch (SessionException se) {
			LOGGER.error("Call to EF.CTRL.MAINT.GET.DATA failed!", se);
		}
	}

	/**
	 * Brings up a window with the appropriate "Control Maintenance" screen for the selected record
	 * 
	 * @param idToEdit the id of the table row
	 */
	private void editRecord(int idToEdit) {
		// The ids and names are read from the row data stored by getControlRecords, not from the
		// displayed cells.
		String id = table.getAdditionalData(IDS, idToEdit).toString();
		String disp = table.getAdditionalData(DISP, idToEdit).toString();
		// if it starts with "com.obnedor" then this is a java class
		// run through the Class Loader, otherwise continue with the call
		// to the old editor.
		if (id.startsWith("com.obnedor")) {
			ClassLoader cl = this.getClass().getClassLoader();
			try {
				Class<?> c = cl.loadClass(id);
				Object pgm = c.newInstance();
				if (pgm instanceof ContentPane) {
					EclipseWindowController.createWindow(this.getContentPane(), (ContentPane) pgm);
				}
			} catch (Exception exc) {
				LOGGER.error("Failed to load the class.", exc);
			}
		} else {
			editRecord(getContentPane(), id, disp);
		}
	}

	/**
	 * Brings up a window with the appropriate "Control Maintenance" screen for the selected
	 * record
	 */
	public void editRecord(ContentPane pane, String id, String disp) {
		ControlParameterEditor recordMaint = null;
		// Get the control record to show on screen.
		EDynArray cmpRec = Tools.readRecord("CMP", id);
		try {
			// The editor class is chosen from the CMP record. Any failure shows the error dialog,
			// and no editor is opened.
			recordMaint = (ControlParameterEditor) ControlRecordEditor.getEditor(cmpRec).newInstance();
		} catch (Exception e) { // Catch all the different exception errors from the instance method.
			String msg = "Could not get instance of the editor for this control record";

			String addlInfo = ErrorLogDialog.showDialog(pane, msg, ControlMaint.class.getName(), e);
			LOGGER.error(pane, e, addlInfo);
			return;
		}
		recordMaint.initValues(id, disp, cmpRec, false); // pass in record data, record id in "CMP".
		// Editors that are not ContentPane are initialised but never shown.
		if (recordMaint instanceof ContentPane) {
			// we have a panel
			EclipseWindowController.showDialog(pane, (ContentPane) recordMaint, true);
		}
	}

	/**
	 * get title for this module
	 */
	public String getTitle() {
		return ("Eclipse Forms Maintenance - Control Settings");
	}

	/**
	 * simple renderer to override certain actions/functions in the standard cell renderer.
	 */
	public class EclipseFormsControlCellRenderer extends EclipseDisplayRenderer implements ImageObserver {
		private boolean	hasInfoImg	= false;
		private boolean hasTableImg = false;

		/**
		 * @see com.obnedor.table.EclipseDisplayRenderer#
		 *      getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean,
		 *      boolean, int, int)
		 */
		@SuppressWarnings("hiding")
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int col) {

			// Assumes every row has an IDS entry set. The call fails if one is missing.
			String id = ((EclipseTable) table).getAdditionalData(IDS, row).toString();
			hasInfoImg = false;
			hasTableImg = false;

			// The super call sets the label text, which is checked below and then cleared.
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

			// A class-name row always shows the table icon, whatever its cell value. Other rows
			// show the check icon only when the cell text is "1".
			if (id.startsWith("com.obnedor")) {
				hasTableImg = true;
			} else if (getTextLabel().getText().equals("1")) {
				hasInfoImg = true;
			} else {
				hasInfoImg = false;
			}
			// for all cases we don't want any text
			getTextLabel().setText("");

			return this;
		}

		/**
		 * @see javax.swing.JComponent#paint(java.awt.Graphics)
		 */
		public void paint(Graphics g) {
			super.paint(g);
			if (hasInfoImg) {
				drawImageInCellCenter(infoImg, g, this);
			}
			if (hasTableImg) {
				drawImageInCellCenter(tableImg, g, this);
			}
		}

		/**
		 * Draw the image in the center
		 * 
		 * @param img The image to draw
		 * @param g graphics piece
		 * @param comp the component the image is being used on, or extracted from
		 */
		private void drawImageInCellCenter(Image img, Graphics g, JComponent comp) {
			int w = img.getWidth(comp);
			int h = img.getHeight(comp);
			int x = comp.getWidth() / 2 - (w / 2);
			// This centres the image vertically. For example, a cell height of 20 and an image
			// height of 10 gives y = 20 - 10 - 5 = 5.
			int y = comp.getHeight() - h - ((comp.getHeight() - h) / 2);
			g.drawImage(img, x, y, comp);
		}
	}

}
