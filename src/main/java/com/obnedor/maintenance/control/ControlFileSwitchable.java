/*
 * Shows one tab's list of control records for a category and area, with a filter field above a
 * two-column table. The first time the tab is selected, it loads rows from ControlRecordCache,
 * waiting behind a busy label while the cache is still loading, and binds Enter to editing. Each
 * row keeps its record ID and description in hidden data under the IDS and DISP keys, so Enter,
 * the popup Edit item and Help can look them up by row index. Edit creates the editor that
 * ControlRecordEditor picks and shows it in a dialog from a background worker. Help builds a
 * field-level help ID from the CMP record.
 */
package com.obnedor.maintenance.control;

import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.help.HelpManager;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.ControlBranchMaint;
import com.obnedor.maintenance.ControlParameterEditor;
import com.obnedor.switcher.Switchable;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.FilterFieldContainer;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.ImageObserver;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

public class ControlFileSwitchable extends Switchable implements ActionListener
{
	/**
	 * Passed unchanged to the cache lookup: an empty category returns all records that are not
	 * excluded, and an empty area matches on category alone.
	 */
	private String category;
	private String area;

	/**
	 * Lists of categories and areas to exclude; the cache checks them with contains(), so a
	 * comma-separated list such as "TRPS,EPA" works.
	 */
	private String excludeCategory;
	private String excludeArea;

	private EclipseTable possibleMatches;
	private FilterFieldContainer filterFieldContainer;
	private EMenuItem editMenuItem;

	/**
	 * Set by wasSelected so that data loading and the Enter binding happen only once per instance.
	 */
	private boolean hasLoaded;

	protected static Image infoImg, tableImg;

	/**
	 * Keys for the hidden per-row data. setData stores them in the same order as addlData in
	 * getData.
	 */
	private static final String IDS = "IDS";
	private static final String DISPLAY = "DISP";

	private static final Logger LOGGER = Logger.getLogger(ControlFileSwitchable.class.getName());

	// Basic constructor with only the Category; Default the Area to an empty String
	public ControlFileSwitchable(String category)
	{
		// An empty area makes the cache match on category alone.
		this(category, "");
	}

	// Constructor which allows for a Category and Area. The exclude lists will both be empty
	public ControlFileSwitchable(String category, String area)
	{
		// Empty exclude lists skip the cache's exclusion check entirely.
		this(category, area, "", "");
	}

	// Constructor which allows for all fields to be customized.
	public ControlFileSwitchable(String category, String area, String excludeCategory, String excludeArea)
	{
		super();

		// The component name includes the category; an empty category gives just
		// "ControlsCategory".
		this.setName("ControlsCategory" + category);

		this.category = category;
		this.area = area;
		
		this.excludeCategory = excludeCategory;
		this.excludeArea = excludeArea;

		hasLoaded = false;

		// The images are static, so every instance reassigns them here; the renderer reads
		// whatever was loaded last.
		infoImg = ImageLoader.getImage("accept.png");
		tableImg = ImageLoader.getImage("table.gif");

		this.setLayout(new BorderLayout(5, 5));
		this.setBorder(BorderFactory.createEmptyBorder(6, 5, 5, 5));

		// Construct the table
		EclipseTableColumn[] tempColumns = new EclipseTableColumn[2];

		tempColumns[0] = TableColumnFactory.createReadOnlyColumn("Area", false, 15);
		tempColumns[1] = TableColumnFactory.createReadOnlyColumn("Description", false, 100);
		
		possibleMatches = new EclipseTable(tempColumns, false);
		possibleMatches.setName("controlRecords");
		possibleMatches.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		possibleMatches.setHelpID("possibleMatchesTable");
		
		editMenuItem = new EMenuItem("Edit Control Record");
		editMenuItem.addActionListener(this);

		EMenuItem helpMenuItem;
		helpMenuItem = new EMenuItem("Help");
		helpMenuItem.setVerifyInputWhenFocusTarget(false);
		helpMenuItem.setAccelerator(KeyStroke.getKeyStroke('H', InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
		helpMenuItem.setActionCommand("Help");
		helpMenuItem.setMnemonic('H');
		helpMenuItem.addActionListener(this);
		possibleMatches.addPopupItem(helpMenuItem, false, false);

		possibleMatches.addPopupItem(editMenuItem, false, true);
		possibleMatches.setToolTipEnabled(true);

		// Now put it all together.
		filterFieldContainer = possibleMatches.getFilterFieldContainerForColumn(1);
		add(filterFieldContainer.getPanel(), BorderLayout.NORTH);
		add(possibleMatches.getScrollContainer(), BorderLayout.CENTER);
	}

	// - Custom ActionPerformed Methods & Requesting Focus ---------------------------------------------------------------------------------------------------------

	protected void wasSelected()
	{
		// Runs only on the first selection, which avoids reloading the table and rebinding Enter
		// on every tab switch.
		if (!hasLoaded)
		{
			getData();

			InputMap imap = possibleMatches.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			ActionMap amap = possibleMatches.getActionMap();

			// Enter edits the selected row; with no selection (-1) nothing happens.
			EAction action = new EAction(getContentPane())
			{
				public void runAction(ActionEvent evt)
				{
					int idToEdit = possibleMatches.getSelectedRow();
					if (idToEdit != -1)
					{
						editRecord(idToEdit);
					}
				}
			};

			amap.put("select_action", action);
			// Registered under WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so Enter also fires while focus
			// is on a child of the table.
			imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "select_action");

			hasLoaded = true;
		}
	}
	
	private void getData()
	{
		// wait for other instances of controlRecords which are launched to retrieve data to complete retrieval
		if(ControlRecordCache.isLoading())
		{
			this.getContentPane().setBusy(true);
			
			JLabel busyLabel = new JLabel("Retrieving Control Records...");
			busyLabel.setFont(busyLabel.getFont().deriveFont(Font.ITALIC));
			busyLabel.setForeground(Color.BLUE);
			busyLabel.setHorizontalTextPosition(JLabel.CENTER);
			
			JPanel busyPanel = new JPanel(new GridBagLayout());
			GridBagConstraints gc = new GridBagConstraints();
			gc.gridx = 0;
			gc.gridy = 0;
			gc.weightx = .5;
			busyPanel.add(new JLabel(), gc);
			gc.gridx ++;
			gc.weightx = 0;
			busyPanel.add( busyLabel, gc);
			gc.gridx ++;
			gc.weightx = .5;
			busyPanel.add(new JLabel(), gc);
			
			remove( possibleMatches.getScrollContainer() );
			add( busyPanel, BorderLayout.CENTER);
			
			while(ControlRecordCache.getInstance().isLoading())
			{
				try
				{
					Thread.sleep( 100 );
				}
				catch (InterruptedException e)
				{
					// An interrupt is only logged; the loop keeps waiting until loading ends.
					LOGGER.warn( "Control Record Thread waiting loop was interrupted" , e );
				}
			}
			
			remove( busyPanel );
			add( possibleMatches.getScrollContainer(), BorderLayout.CENTER );
			this.getContentPane().setBusy(false);
		}
		
		// Cleared first so that rows from an earlier call do not stay behind.
		possibleMatches.clearTable();

		EDynArray controlRecords = ControlRecordCache.getInstance().getControlRecordsForCategory(category, area, excludeCategory, excludeArea);

		// We get equivalent records, one dynarray has all the data needed for the EclipseTable, other has the data for 
		// the hidden columns in the EclipseTable with the same as the visible rows.
		EDynArray tableData = new EDynArray();
		EDynArray tableIDs = new EDynArray();
		EDynArray tableDisps = new EDynArray();

		// EDynArray positions start at 1. With 3 records, rows 1 to 3 are filled: row 2 gets
		// fields 4 and 2 of record 2 as its visible columns, and field 1 as its hidden ID.
		int record_count = controlRecords.dcount();
		int count = 1;
		while (count <= record_count)
		{
			tableData.set(count, 1, controlRecords.toString(count, 4));
			tableData.set(count, 2, controlRecords.toString(count, 2));
			tableIDs.set(count, controlRecords.toString(count, 1));
			tableDisps.set(count, controlRecords.toString(count, 2));
			count++;
		}

		String[] keys = { IDS, DISPLAY };
		EDynArray[] addlData = { tableIDs, tableDisps };

		// The hidden arrays share row numbers with tableData, so getAdditionalData(IDS, row)
		// returns the ID for the same visible row.
		possibleMatches.setData(tableData, true, keys, addlData);
	}

	public void requestFilterFieldFocus()
	{
		filterFieldContainer.requestFocus();
	}

	public void actionPerformed(ActionEvent evt)
	{
		int idToEdit = possibleMatches.getSelectedRow();

		// The edit item sets no action command and is matched by the text it was created with.
		if (evt.getActionCommand().equals("Edit Control Record"))
		{
			if (idToEdit != -1)
			{
				editRecord(idToEdit);
			}
		}
		else if(evt.getActionCommand().equals("Help"))
		{
			openHelp(idToEdit);
		}
	}
	
	private void openHelp(int idToHelp)
	{
		// Reads the selected row itself rather than the idToHelp argument.
		String helpId = possibleMatches.getAdditionalData(IDS, possibleMatches.getSelectedRow()).toString();
		possibleMatches.getAdditionalData(DISPLAY, possibleMatches.getSelectedRow()).toString();
		EDynArray cmpRec = Tools.readRecord("CMP", helpId);
		
		// The first non-empty CMP field decides the prefix, checked in this order: 16, 10, 11, 6
		// (which must also not be "0"), then 12. For example, if all of them are empty and field 6
		// is "0", ID "X" becomes GenericEditor's canonical name plus "~CMP:X". Field 16 adds only
		// "~", not "~CMP:".
		if(!cmpRec.get(16).toString().equals(""))
			helpId = cmpRec.get(16).toString() + "~" + helpId;
		else if(!cmpRec.get(10).toString().equals(""))
			helpId = EtermControlSubr.class.getSimpleName() + "~CMP:" +helpId;
		else if(!cmpRec.get(11).toString().equals(""))
			helpId = EtermVerfSubr.class.getSimpleName() + "~CMP:" +helpId;
		else if(!cmpRec.get(6).toString().equals("") && !cmpRec.get(6).toString().equals("0"))
			helpId = ControlBranchMaint.class.getSimpleName() + "~CMP:" +helpId;
		else if(!cmpRec.get(12).toString().equals(""))
			helpId = MultiInputEditor.class.getSimpleName() + "~CMP:" +helpId;
		else
			helpId = GenericEditor.class.getCanonicalName() + "~CMP:" +helpId;
		
		HelpManager.showFieldLevelHelp(helpId);
	}

	private void editRecord(int idToEdit)
	{
		// Converts the row index into the hidden ID and description stored by getData.
		String id = possibleMatches.getAdditionalData(IDS, idToEdit).toString();
		String disp = possibleMatches.getAdditionalData(DISPLAY, idToEdit).toString();

		editRecord(getContentPane(), id, disp);
	}

	public void editRecord(ContentPane pane, final String id, final String disp)
	{
		ControlParameterEditor recordMaint = null;
		// The CMP record both selects the editor class and is passed to the editor through
		// initValues.
		EDynArray cmpRec = Tools.readRecord("CMP", id);

		try
		{
			// Any failure to look up or instantiate the editor class is caught here. It is shown
			// in an error dialog and logged, and recordMaint stays null.
			recordMaint = (ControlParameterEditor) ControlRecordEditor.getEditor(cmpRec).newInstance();
		}
		catch (Exception e)
		{
			String msg = "Could not get instance of the editor for this control record";
			String addlInfo = ErrorLogDialog.showDialog(pane, msg, ControlMaint.class.getName(), e);
			LOGGER.error(pane, e, addlInfo);
		}

		// no editor could be created; the error has already been reported
		if (recordMaint == null)
		{
			return;
		}

		final ControlParameterEditor recordMaint2 = recordMaint;
		recordMaint2.initValues(id, disp, cmpRec, false);

		// Only editors that are also ContentPanes are shown; any other editor is initialized but
		// never displayed.
		if (recordMaint2 instanceof ContentPane)
		{
			editRecordImpl(pane, (ContentPane) recordMaint2);
		}
	}

	public void editRecordImpl(final ContentPane pane, final ContentPane recordMaint)
	{
		EclipseThreadHelper.executeContentPaneWorker(pane, new EclipseThreadWorker()
		{
			protected Void run()
			{
				// show the panel on a background thread so we don't hold the EDT up (may be using forms which need to use the EDT)
				EclipseWindowController.showDialog(pane, recordMaint, true);

				return null;
			}

		});
	}

	// - Custom Renderer Methods --------------------------------------------------------------------------------------------------------------------------

	public class EclipseIconControlCellRenderer extends EclipseDisplayRenderer implements ImageObserver
	{
		private boolean hasInfoImg = false;
		private boolean hasTableImg = false;

		@Override
		public Component getTableCellRendererComponent(JTable jtable, Object value, boolean isSelected, boolean hasFocus, int row, int col)
		{
			// The renderer is reused for every cell, so both flags are reset on each call before
			// one is chosen again.
			String id = ((EclipseTable) jtable).getAdditionalData(IDS, row).toString();

			hasInfoImg = false;
			hasTableImg = false;

			super.getTableCellRendererComponent(jtable, value, isSelected, hasFocus, row, col);

			// Use package name of Eclipse objects to determine if it is a table or other type of Control record.
			if( id.startsWith( "com.obnedor" ))
			{
				hasTableImg = true;
			}
			else if(getTextLabel().getText().equals("1"))
			{
				hasInfoImg = true;
			}
			else
				hasInfoImg = false;
			
			// The text is cleared so the cell shows only the icon drawn in paint.
			getTextLabel().setText("");

			return this;
		}

		@Override
		public void paint(Graphics g)
		{
			// Icons are drawn after the default painting so that they appear on top of the cell
			// background.
			super.paint(g);

			if (hasInfoImg)
			{
				drawImageInCellCenter(infoImg, g, this);
			}
			if (hasTableImg)
			{
				drawImageInCellCenter(tableImg, g, this);
			}
		}

		private void drawImageInCellCenter(Image img, Graphics g, JComponent comp)
		{
			int w = img.getWidth(comp);
			int h = img.getHeight(comp);

			// Centers the image, with any odd leftover pixel placed above it. For example, a
			// 20-pixel-high cell and a 15-pixel image give y = 20 - 15 - 5/2 = 3, leaving 3 pixels
			// above and 2 below. A 40-pixel-wide cell and a 16-pixel image give x = 20 - 8 = 12.
			int x = (comp.getWidth()) / 2 - w / 2;
			int y = comp.getHeight() - h - (comp.getHeight() - h) / 2;
			g.drawImage(img, x, y, comp);
		}
	}
}
