/*
 * Maintenance screen for one export map record: a header with description, trigger meta and
 * trigger values, and a nine-column table with one row per dictionary entry. frameOpenedImpl
 * checks authorization first and may set view-only mode, then optionally loads initMapId.
 * loadRecordImpl reads the record into exportMap, and loadRecordData unpacks its multi-attribute
 * data into table rows, serializing nested properties, convert and translate lists into single
 * cells. saveRecordImpl reverses this, grouping rows by dictionary and ordering them by a built
 * sort key, then writes and reloads the record. Dialog editors for those serialized cells run on
 * worker threads and write their result back into the selected row.
 */
package com.obnedor.maintenance.epdw;

import com.obnedor.AbstractMaintenancePane;
import com.obnedor.Authorization;
import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EList;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableHeader;
import com.obnedor.table.ImageBooleanCellRenderer;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.obnedor.threading.EclipseThreadWorker;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

@SuppressWarnings("serial")
public class PDWDataExportMaintenance extends AbstractMaintenancePane implements TableInputChangeListener
{
	/**
	 * Set in frameOpenedImpl when the authorization level is 1 or lower; loadRecordImpl re-applies
	 * it after each load so a loaded record stays view-only and unlocked.
	 */
	private boolean viewOnly;
	/**
	 * Empty after the no-argument constructor; when non-empty, frameOpenedImpl puts it in the ID
	 * field and loads that map.
	 */
	private String initMapId;
	/**
	 * Record behind the screen; replaced by createNewRecordImpl and loadRecordImpl, set to null by
	 * resetScreenImpl, and dereferenced by save and delete.
	 */
	private PDWDataExportMap exportMap;

	/**
	 * Created in getExternalMenusAdditional; setIDOnlyImpl dereferences all four, so that method
	 * must have run first.
	 */
	private EMenuItem metaMaintMenu;
	private EMenuItem convertMenu;
	private EMenuItem propertiesMenu;
	private EMenuItem translateMenu;

	private EclipseTable table;

	private InputField triggerMetaField;
	private InputField descriptionField;
	private InputField valuesField;

	/**
	 * Table column indexes; in the table data built by loadRecordData, each column's attribute
	 * number is its index plus one, e.g. META_COLUMN 4 is attribute 5.
	 */
	public static final int DICT_COLUMN 	= 0;
	public static final int BR_COLUMN 		= 1;
	public static final int UPD_COLUMN		= 2;
	public static final int PRI_COLUMN 		= 3;
	public static final int META_COLUMN 	= 4;
	public static final int FILE_COLUMN		= 5;
	public static final int PROP_COLUMN		= 6;
	public static final int TRANS_COLUMN	= 7;
	public static final int CONV_COLUMN		= 8;

	public PDWDataExportMaintenance()
	{
		super("PDW Data Export  Maintenance","Export Map", new PDWDataExportMap(), null, 35,true,true,true,true);
		initMapId = "";
	}

	public PDWDataExportMaintenance(String initMapId)
	{
		super("PDW Data Export  Maintenance","Export Map", new PDWDataExportMap(), null, 35,true,true,true,true);
		this.initMapId = initMapId;
	}

	@Override
	public void initContent()
	{
		setLayout(new BorderLayout());

		JPanel idPanel = getHeaderPanel();
		add(idPanel, BorderLayout.NORTH);
		add(getPanel(), BorderLayout.CENTER);
	}

	/**
	 * Disables the four Options menu items while only the record ID may be entered, and enables
	 * them otherwise.
	 */
	@Override
	public void setIDOnlyImpl(boolean value)
	{
		metaMaintMenu.setEnabled(!value);
		convertMenu.setEnabled(!value);
		translateMenu.setEnabled(!value);
		propertiesMenu.setEnabled(!value);
	}

	private JPanel getPanel()
	{
		JPanel fieldPanel = new JPanel(new BorderLayout());

		fieldPanel.add(getFieldPanel(), BorderLayout.NORTH);
		fieldPanel.add(createTable(), BorderLayout.CENTER);

		return fieldPanel;
	}

	private JPanel getFieldPanel()
	{
		JPanel fieldPanel = new JPanel(new GridBagLayout());

		// Each header field is registered as both an ID-only and a view-only component and reports
		// edits to inputValueChanged, where only the status marking applies to it.
		descriptionField = new InputField("descriptionField", null , 20, true);
		valuesField = new InputField("valuesField", null, 24, true, "Values", null);
		// Uses the same validation as the table's PDW Meta Item column.
		triggerMetaField = new InputField("triggerMetaField", new Validation("S:VERF.PDW.META" ,"TPDW.META;X;1;1"), 25, true);

		addIDOnlyComponent(descriptionField);
		addIDOnlyComponent(valuesField);
		addIDOnlyComponent(triggerMetaField);

		addViewOnlyComponent(descriptionField);
		addViewOnlyComponent(valuesField);
		addViewOnlyComponent(triggerMetaField);

		descriptionField.addInputChangeListener(this);
		valuesField.addInputChangeListener(this);
		triggerMetaField.addInputChangeListener(this);

		// Lays out one row of label and field pairs; labels get weight 0 and fields weight 1, so
		// extra width is shared by the three fields.
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridheight = 1;
		gc.anchor = GridBagConstraints.WEST;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weightx = 0.0;
		gc.insets = new Insets(3,10,3,10);
		fieldPanel.add(new ELabel("label1", "Description:"), gc);

		gc.gridx++;
		gc.weightx = 1.0;
		fieldPanel.add(descriptionField, gc);

		gc.gridx++;
		gc.weightx = 0.0;
		fieldPanel.add(new ELabel("label2", "Trigger Meta:"), gc);

		gc.gridx++;
		gc.weightx = 1.0;
		fieldPanel.add(triggerMetaField, gc);

		gc.gridx++;
		gc.weightx = 0.0;
		fieldPanel.add(new ELabel("label3", "Value(s):"), gc);

		gc.gridx++;
		gc.weightx = 1.0;
		fieldPanel.add(valuesField, gc);

		return fieldPanel;
	}

	private Container createTable()
	{
		// Array positions must equal the column constants, since other methods read cells by those
		// constants.
		EclipseTableColumn[] cols = new EclipseTableColumn[9];
		cols[DICT_COLUMN] 	= TableColumnFactory.createInputTableColumn("Eclipse Dictionary", new Validation("S:VERF.PDW.PRD.DICT", ""), 20, true, false, 40);
		cols[BR_COLUMN] 	= TableColumnFactory.createBranchColumn("Br/Tr/All", true, 20, 4, true, 40, 20, 20, true);
		cols[UPD_COLUMN] 	= TableColumnFactory.createInputTableColumn("Update",  new DataValidation(",B - Batch,N - Nonstock"), 1, true, false, 10);
		cols[PRI_COLUMN] 	= TableColumnFactory.createNumberColumn("Priority", 2, 0, 0, true, 10);
		cols[META_COLUMN] 	= TableColumnFactory.createInputTableColumn("PDW Meta Item", new Validation("S:VERF.PDW.META" ,"TPDW.META;X;1;1"), 25, true, false, 40);
		cols[FILE_COLUMN] 	= TableColumnFactory.createReadOnlyColumn("File Name", false, 20);
		cols[PROP_COLUMN]	= TableColumnFactory.createReadOnlyColumn("Properties", false, 15);
		cols[TRANS_COLUMN]	= TableColumnFactory.createReadOnlyColumn("Translate", false, 15);
		cols[CONV_COLUMN]	= TableColumnFactory.createReadOnlyColumn("Convert", false, 15);

		// Columns 6, 7 and 8 (Properties, Translate, Convert) hold serialized strings and are
		// drawn with this two-icon renderer.
		ImageBooleanCellRenderer image_renderer = new ImageBooleanCellRenderer(ImageLoader.getImageIcon("info.gif"), ImageLoader.getImageIcon("add.png"));
		cols[6].setCellRenderer(image_renderer);
		cols[7].setCellRenderer(image_renderer);
		cols[8].setCellRenderer(image_renderer);

		// Double-clicking Translate, Convert or Properties on an editable table opens the matching
		// editor; any other release falls through to the default handling.
		table = new EclipseTable(cols, true, true)
		{
			@Override
			public void mouseReleased(MouseEvent e)
			{
				if(e.getClickCount() == 2 && table.getSelectedColumn() == 7 && table.isEditable())
				{
					runTranslate();
				}
				else if(e.getClickCount() == 2 && table.getSelectedColumn() == 8 && table.isEditable())
				{
					runConvert();
				}
				else if(e.getClickCount() == 2 && table.getSelectedColumn() == 6 && table.isEditable())
				{
					runProperties();
				}
				else
				{
					super.mouseReleased(e);
				}
			}

			@Override
			public boolean isCellEditable(int row, int col)
			{
				/**
				 * Make BR column uneditable when BR/TR/ALL is "********" (not Product->Product)
				 */
				if(col == BR_COLUMN && table.getIDValueAt(row, BR_COLUMN).equals("********"))
				{
					return false;
				}

				return super.isCellEditable(row, col);
			}
		};

		// Routes cell edits to inputValueChanged, where dictionary, branch and priority changes
		// get special handling.
		table.addTableInputChangeListener(this);
		table.setEnterToTabMap();
		table.setHelpID("importTable");

		// Column reordering is off, so the fixed column numbers checked in mouseReleased and
		// isCellEditable keep matching the displayed columns.
		EclipseTableHeader hed = (EclipseTableHeader) table.getTableHeader();
		hed.setReorderingAllowed(false);

		table.addTableRowListener(new TableRowListener()
		{
			@Override
			public void tableRowChanged(TableRowEvent evt)
			{
				// Any row-level change, such as adding or removing a row, marks the record as
				// changed.
				getStatusTracker().markChanged();
			}
		});

		addIDOnlyComponent(table);
		addViewOnlyComponent(table);

		JPanel outPanel = new JPanel(new BorderLayout());
		outPanel.add(table.getScrollContainer(), BorderLayout.CENTER);
		outPanel.add(createStatusBar(table), BorderLayout.SOUTH);

		return outPanel;
	}

	/**
	 * Splits the status bar by weight: 0.7 empty filler, 0.2 change status, 0.1 table line info.
	 */
	protected EclipseStatusBar createStatusBar(EclipseTable tName)
	{
		EclipseStatusBar bar = new EclipseStatusBar();

		bar.add("", new JLabel(""), .7);
		bar.add(getStatusTracker().getStatusLabel(), .2);
		bar.add("", tName.getLineInfoComponent(), .1);

		return bar;
	}

	@Override
	protected void createNewRecordImpl(String mapId)
	{
		exportMap = new PDWDataExportMap(this);
		exportMap.createNew(mapId);
	}

	/**
	 * Returns false without touching the screen when the record is missing, though exportMap has
	 * already been replaced by the new, unread instance.
	 */
	@Override
	protected boolean loadRecordImpl(String mapID)
	{
		exportMap = new PDWDataExportMap(this);
		boolean recordExists = exportMap.readRecord(mapID);

		if(!recordExists)
		{
			return false;
		}

		loadRecordData();

		if(viewOnly)
		{
			setViewOnly(true);
			setLockRecord(false);
		}

		return true;
	}

	/**
	 * Copies the loaded record into the header fields and rebuilds all table data; the table is
	 * replaced in one setData call at the end.
	 */
	private void loadRecordData()
	{
		// The trigger field gets the stored ID plus display text from attribute 1 of that PDW.META
		// record; an empty ID leaves the field as it was.
		if(!exportMap.getField(PDWDataExportMap.FIELD_TRIG_MID).toString().isEmpty())
		{
			triggerMetaField.setValue(exportMap.getField(PDWDataExportMap.FIELD_TRIG_MID).toString(), Tools.readRecord("PDW.META", exportMap.getField(PDWDataExportMap.FIELD_TRIG_MID).toString(), 1).toString());
		}
		descriptionField.setValue(exportMap.getField(PDWDataExportMap.FIELD_DESC));
		valuesField.setValue(exportMap.getField(PDWDataExportMap.FIELD_TRIG_VALS));

		EDynArray tableData = new EDynArray();
		EDynArray additionalRec = exportMap.getAdditionalRec();
		EDynArray propertiesData = new EDynArray();
		EDynArray convertData = new EDynArray();
		EDynArray translateData = new EDynArray();
		EDynArray formulaData = new EDynArray();

		// One table row per value in attribute 1; row N takes value N of each attribute, so if
		// attribute 1 holds two dictionaries, row 2 reads the second value of attributes 1 to 13.
		int field_count = additionalRec.get(1).dcount(1);

		for(int row = 1; row <= field_count; row++)
		{
			tableData.set(row, 1, additionalRec.get(1, row));
			tableData.set(row, 2, additionalRec.get(2, row));
			tableData.set(row, 3, additionalRec.get(3, row));
			tableData.set(row, 4, additionalRec.get(4, row));
			// The meta cell gets two subvalues, taken from attributes 5 and 6 at the same
			// position.
			tableData.set(row, 5, 1, additionalRec.get(5, row));
			tableData.set(row, 5, 2, additionalRec.get(6, row));
			tableData.set(row, 6, additionalRec.get(7, row));

			// Builds one properties entry per value in attribute 8: dictionary, property code from
			// attribute 8 and value from attribute 9; an empty result leaves the Properties cell
			// unset.
			propertiesData = new EDynArray();
			for(int pos = 1; pos <= additionalRec.get(8, row).raise(1).dcount(1); pos++)
			{
				propertiesData.set(pos, 1, additionalRec.get(1, row));
				propertiesData.set(pos, 2, additionalRec.get(8, row, pos));
				propertiesData.set(pos, 3, additionalRec.get(9, row, pos));
			}

			if(!propertiesData.toString().isEmpty())
			{
				tableData.set(row, 7, Tools.serializeObjectToString(propertiesData.toString()));
			}

			// Convert entries pair attribute 10 with attribute 11: subvalue 1 is the attribute 10
			// item, 2.1 the first part of attribute 11, and 2.2 a description read when that part
			// starts with "~".
			convertData = new EDynArray();
			for(int pos = 1; pos <= additionalRec.get(10, row).raise(2).dcount(1); pos++)
			{
				convertData.set(pos, 1, additionalRec.get(10, row).raise(2).toString(1,pos));

				String conv = additionalRec.get(11, row).raise(2).toString(1, pos, 1);
				convertData.set(pos, 2, 1, conv);
				if(conv.startsWith("~"))
				{
					try
					{
						// Reads attribute 1 of the PDW.META record named after the "~"; any
						// exception stores "**Error**" instead of aborting the load.
						convertData.set(pos, 2, 2, Tools.readRecord("PDW.META", conv.substring(1), 1));
					}
					catch(Exception e)
					{
						convertData.set(pos, 2, 2, "**Error**");
					}
				}

				// Lays out the parts of attribute 11 as two-column pairs: part n goes to row n/2 +
				// n%2, column 1 when odd and 2 when even, so parts 1, 2, 3 land at (1,1), (1,2),
				// (2,1). With only one part the formula stays empty.
				formulaData = new EDynArray();
				int formulaCount = additionalRec.get(11, row).raise(2).get(1, pos).raise(1).dcount(1);

				for(int formulaPos = 1; formulaPos <= additionalRec.get(11, row).raise(2).get(1, pos).raise(1).dcount(1); formulaPos++)
				{
					if(formulaCount != 1)
					{
						formulaData.set(((formulaPos / 2 + (formulaPos % 2))), (formulaPos % 2 == 1 ? 1 : 2), additionalRec.get(11, row).raise(2).toString(1, pos, formulaPos));
					}
				}


				if(!formulaData.toString().isEmpty())
				{
					convertData.set(pos, 3, Tools.serializeObjectToString(formulaData.toString()));
				}
			}

			// The serialized convert list goes into attribute 9, the Convert column.
			if(!convertData.toString().isEmpty())
			{
				tableData.set(row, 9, Tools.serializeObjectToString(convertData.toString()));
			}

			// Translate entries are built exactly like convert entries, but from attributes 12 and
			// 13, and stored in attribute 8, the Translate column.
			translateData = new EDynArray();
			for(int pos = 1; pos <= additionalRec.get(12, row).raise(2).dcount(1); pos++)
			{
				translateData.set(pos, 1, additionalRec.get(12, row).raise(2).toString(1,pos));

				String conv = additionalRec.get(13, row).raise(2).toString(1, pos, 1);
				translateData.set(pos, 2, 1, conv);
				if(conv.startsWith("~"))
				{
					try
					{
						translateData.set(pos, 2, 2, Tools.readRecord("PDW.META", conv.substring(1), 1));
					}
					catch(Exception e)
					{
						translateData.set(pos, 2, 2, "**Error**");
					}
				}

				formulaData = new EDynArray();
				int formulaCount = additionalRec.get(13, row).raise(2).get(1, pos).raise(1).dcount(1);

				for(int formulaPos = 1; formulaPos <= formulaCount; formulaPos++)
				{
					if(formulaCount != 1)
					{
						formulaData.set(((formulaPos / 2 + (formulaPos % 2))), (formulaPos % 2 == 1 ? 1 : 2), additionalRec.get(13, row).raise(2).toString(1, pos, formulaPos));
					}
				}

				if(!formulaData.toString().isEmpty())
				{
					translateData.set(pos, 3, Tools.serializeObjectToString(formulaData.toString()));
				}
			}

			if(!translateData.toString().isEmpty())
			{
				tableData.set(row, 8, Tools.serializeObjectToString(translateData.toString()));
			}
		}

		table.setData(tableData);
	}

	@Override
	public void actionPerformedImpl(ActionEvent evt)
	{
		// Commands are the menu item labels set in getExternalMenusAdditional, so renaming a label
		// means changing the matching test here.
		String cmd = evt.getActionCommand();

		if(cmd.equals("Meta Maintenance"))
		{
			// Opens meta maintenance for the selected row's meta ID; nothing happens when that
			// cell is empty.
			String selectedMeta = table.getIDValueAtAbsolute(table.getSelectedRow(), META_COLUMN).toString();

			if(!selectedMeta.isEmpty())
			{
				PDWMetaMaintenance meta = new PDWMetaMaintenance(selectedMeta);
				EclipseWindowController.showDialog(this, meta, false);
			}
		}
		else if(cmd.equals("Convert"))
		{
			runConvert();
		}
		else if(cmd.equals("Properties"))
		{
			runProperties();
		}
		else if(cmd.equals("Translate"))
		{
			runTranslate();
		}
	}

	@Override
	protected EComponent getDefaultFocusComponent()
	{
		return null;
	}

	@Override
	protected void copyRecordImpl()
	{

	}

	/**
	 * The *DEFAULT* map is refused; frameOpenedImpl recreates it when it is missing.
	 */
	@Override
	protected void deleteRecordImpl()
	{
		if(exportMap.getID().equals("*DEFAULT*"))
		{
			EclipseOptionPane.showErrorMessage("invalidDelete", this, "You Cannot Delete the *DEFAULT* Map.");
			return;
		}

		exportMap.deleteRecord();
	}

	@Override
	public boolean checkRequiredFields()
	{
		if(isViewOnly())
		{
			return true;
		}

		return true;
	}

	/**
	 * Clears every registered component except lists; input fields use clearValue(false), all
	 * others the no-argument clearValue, and user-defined screens are cleared last.
	 */
	@Override
	public void clearAllFields()
	{
		if(e_components != null && e_components.size() > 0)
		{
			Iterator<Component> iter = e_components.iterator();
			while(iter.hasNext())
			{
				EComponent comp = (EComponent) iter.next();
				if(comp instanceof InputField)
				{
					((InputField) comp).clearValue(false);
				}
				else if(comp instanceof EList)
				{
					continue;
				}
				else
				{
					comp.clearValue();
				}
			}
		}

		clearUDScreens();
	}

	/**
	 * Builds the Options menu and keeps its items in fields for setIDOnlyImpl; each item uses this
	 * class as its listener and has a Ctrl accelerator (M, P, T, O).
	 */
	@Override
	public EMenu[] getExternalMenusAdditional()
	{
		metaMaintMenu = new EMenuItem("Meta Maintenance", KeyEvent.VK_M);
		metaMaintMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, ActionEvent.CTRL_MASK));
		metaMaintMenu.addActionListener(this);

		propertiesMenu = new EMenuItem("Properties", KeyEvent.VK_P);
		propertiesMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK));
		propertiesMenu.addActionListener(this);

		translateMenu = new EMenuItem("Translate", KeyEvent.VK_T);
		translateMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.CTRL_MASK));
		translateMenu.addActionListener(this);

		convertMenu = new EMenuItem("Convert", KeyEvent.VK_O);
		convertMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));
		convertMenu.addActionListener(this);

		EMenu[] menus = new EMenu[1];
		menus[0] = new EMenu("Options",'O', this,this);
		menus[0].add(metaMaintMenu);
		menus[0].add(propertiesMenu);
		menus[0].add(translateMenu);
		menus[0].add(convertMenu);

		return menus;
	}

	/**
	 * Rebuilds the whole record from the screen, writes it with the given comment, and reloads it
	 * so the table shows the saved grouping and order.
	 */
	@Override
	protected void saveRecordImpl(StringBuffer comment)
	{
		EDynArray saveArray = new EDynArray();
		EDynArray sortArray = new EDynArray();

		saveArray.set(PDWDataExportMap.FIELD_DATE, ToolsDateTime.getHostDate());
		saveArray.set(PDWDataExportMap.FIELD_DESC,descriptionField.getID());
		saveArray.set(PDWDataExportMap.FIELD_TRIG_MID,triggerMetaField.getID());
		// Double quotes are stripped from the trigger values before saving.
		saveArray.set(PDWDataExportMap.FIELD_TRIG_VALS,valuesField.getID().replace("\"", ""));

		for(int row = 0; row < table.getRowCount(); row++)
		{
			String dict = table.getIDValueAt(row, DICT_COLUMN);

			// Rows with an empty dictionary are skipped.
			if(!dict.isEmpty())
			{
				String file = table.getIDValueAt(row, FILE_COLUMN);
				String meta = table.getIDValueAt(row, META_COLUMN);

				// Inverts priority so higher priorities sort first: priority 90 gives 10 ("010")
				// and sorts before priority 50, which gives 50 ("050"); inputValueChanged keeps
				// priority in 1 to 100, giving 0 to 99.
				int sortPri = 100 - Tools.uniInt(table.getIDValueAt(row, PRI_COLUMN));

				// Defaults are position 1 and branch ALL; property code 2 supplies the branch
				// (empty becomes ALL) and code 9 supplies the position (0 becomes 1).
				int mvPos = 1;
				String branch = "ALL";
				String eProps = table.getIDValueAt(row, PROP_COLUMN);
				if(!eProps.isEmpty())
				{
					eProps = Tools.deserializeObjectFromString(eProps).toString();
					EDynArray ePropsArray = new EDynArray(eProps);
					int ePropsCt = ePropsArray.dcount();
					for(int p = 1; p <= ePropsCt; p++)
					{
						if(ePropsArray.toString(p,2).equals("2"))
						{
							branch = ePropsArray.toString(p, 3);
							if(branch.isEmpty())
							{
								branch = "ALL";
							}
						}

						if(ePropsArray.toString(p,2).equals("9"))
						{
							mvPos = Tools.uniInt(ePropsArray.toString(p,3));
							if(mvPos == 0)
							{
								mvPos = 1;
							}
						}
					}
				}

				// Sort key example: priority 90, meta AB12, branch 1, position 1 gives
				// "010~00AB12~1       ~0001". Padding only widens values and never truncates them,
				// and every space in a left-padded part becomes a zero.
				String sortId = padLeft(""+sortPri,3).replace(' ','0') +"~"+ padLeft(""+meta,6).replace(' ','0') +"~"+ padRight(branch, 8) +"~"+ padLeft(""+mvPos,4).replace(' ','0');
				sortId = ""+sortId;

				// Rows sharing a dictionary share one position in attribute 5; a negative locate
				// result means no match, so a new dictionary is appended after the last.
				int dictPos = Tools.locate(dict, saveArray.get(5), 1, 1);
				if(dictPos < 0)
				{
					dictPos = saveArray.dcount(5)+1;
				}

				saveArray.set(5, dictPos, dict);
				// Attribute 15 holds the file name per dictionary; a later row with the same
				// dictionary overwrites it.
				saveArray.set(15, dictPos, file);

				// When the key is absent, its negated locate result is used as the insert
				// position, and attributes 6 to 14 are inserted at that same position so they stay
				// aligned with sortArray; a row whose key already exists under the dictionary is
				// not saved.
				int sortPos = Tools.locate(sortId, sortArray.get(dictPos), 1, 1);

				if(sortPos < 0)
				{
					sortPos *= -1;

					sortArray.insert(dictPos, sortPos, sortId);

					// Only the first character of the displayed choice is stored, so "B - Batch"
					// saves as "B".
					String upd_column_value = table.getDisplayValueAt(row, UPD_COLUMN);
					if(upd_column_value.length() > 0)
					{
						upd_column_value = ""+upd_column_value.charAt(0);
					}
					saveArray.insert(6, dictPos, sortPos, upd_column_value); //col 2
					saveArray.insert(7, dictPos, sortPos, table.getIDValueAt(row, PRI_COLUMN)); //col 3
					saveArray.insert(8, dictPos, sortPos, table.getIDValueAt(row, META_COLUMN)); //col 4

					// Properties
					String propRecord = table.getIDValueAt(row, PROP_COLUMN);
					if(!propRecord.isEmpty())
					{
						propRecord = Tools.deserializeObjectFromString(propRecord).toString();

						EDynArray record = new EDynArray(propRecord);
						EDynArray column1 = new EDynArray();
						EDynArray column2 = new EDynArray();
						for(int recRow = 1; recRow <= record.dcount(); recRow++)
						{
							column1.set(recRow, record.get(recRow, 2));
							column2.set(recRow, record.get(recRow, 3));
						}

						saveArray.insert(9, dictPos, sortPos, column1.lower(3));
						saveArray.insert(10, dictPos, sortPos, column2.lower(3));
					}
					else
					{
						// Empty inserts keep this row's position filled so later rows stay
						// aligned.
						saveArray.insert(9, dictPos, sortPos, "");
						saveArray.insert(10, dictPos, sortPos, "");
					}

					// Converts
					String convRecord = table.getIDValueAt(row, CONV_COLUMN);
					if(!convRecord.isEmpty())
					{
						convRecord = Tools.deserializeObjectFromString(convRecord).toString();

						EDynArray record = new EDynArray(convRecord);
						EDynArray column1 = new EDynArray();
						EDynArray column2 = new EDynArray();
						for(int recRow = 1; recRow <= record.dcount(); recRow++)
						{
							column1.set(recRow, record.get(recRow, 1));

							EDynArray c2Values = new EDynArray();
							c2Values.set(1, record.get(recRow, 2, 1));

							String formulaRecord = record.get(recRow, 3).toString();
							if(!formulaRecord.isEmpty())
							{
								formulaRecord = Tools.deserializeObjectFromString(formulaRecord).toString();
							}
							EDynArray formulaData = new EDynArray(formulaRecord.replace('\u00fd', '\u00fe'));
							for(int fRow = 1; fRow <= formulaData.dcount(); fRow++)
							{
								if(fRow == 1)
								{
									c2Values.set(1, formulaData.lowerString(1));
								}
								else
								{
									c2Values.set(fRow, formulaData.get(fRow));
								}

							}

							column2.set(recRow, c2Values);
						}

						saveArray.insert(11, dictPos, sortPos, column1.lower(3));
						saveArray.insert(12, dictPos, sortPos, column2.lower(3));
					}
					else
					{
						saveArray.insert(11, dictPos, sortPos, "");
						saveArray.insert(12, dictPos, sortPos, "");
					}

					// Translates
					String transRecord = table.getIDValueAt(row, TRANS_COLUMN);
					if(!transRecord.isEmpty())
					{
						transRecord = Tools.deserializeObjectFromString(transRecord).toString();

						EDynArray record = new EDynArray(transRecord);
						EDynArray column1 = new EDynArray();
						EDynArray column2 = new EDynArray();
						for(int recRow = 1; recRow <= record.dcount(); recRow++)
						{
							column1.set(recRow, record.get(recRow, 1));

							EDynArray c2Values = new EDynArray();
							c2Values.set(1, record.get(recRow, 2, 1));

							String formulaRecord = record.get(recRow, 3).toString();
							if(!formulaRecord.isEmpty())
							{
								formulaRecord = Tools.deserializeObjectFromString(formulaRecord).toString();
							}
							EDynArray formulaData = new EDynArray(formulaRecord.replace('\u00fd', '\u00fe'));
							for(int fRow = 1; fRow <= formulaData.dcount(); fRow++)
							{
								if(fRow == 1)
								{
									c2Values.set(1, formulaData.lowerString(1));
								}
								else
								{
									c2Values.set(fRow, formulaData.get(fRow));
								}

							}

							column2.set(recRow, c2Values);
						}

						saveArray.insert(13, dictPos, sortPos, column1.lower(3));
						saveArray.insert(14, dictPos, sortPos, column2.lower(3));
					}
					else
					{
						saveArray.insert(13, dictPos, sortPos, "");
						saveArray.insert(14, dictPos, sortPos, "");
					}
				}
			}
		}

		exportMap.setMap(saveArray);
		exportMap.updateRecord(comment);

		// Reloading rebuilds the table from the saved record, so rows come back grouped by
		// dictionary and in sort-key order.
		loadRecordImpl(exportMap.getID());
	}

	/**
	 * Left-justifies s in a field at least n characters wide, padding with spaces; longer strings
	 * are returned whole.
	 */
	public static String padRight(String s, int n)
	{
		return String.format("%1$-" + n + "s", s);
	}

	/**
	 * Right-justifies s in a field at least n characters wide, padding on the left with spaces.
	 */
	public static String padLeft(String s, int n)
	{
		return String.format("%1$" + n + "s", s);
	}

	@Override
	protected void resetScreenImpl()
	{
		exportMap = null;
	}

	@Override
	public void inputValueChanged(TableInputChangeEvent evt)
	{
		// A dictionary edit whose first "-"-delimited field is unchanged returns early and does
		// not mark the record changed.
		if(evt.getColumn() == DICT_COLUMN)
		{
			if(Tools.field(evt.getOldID(), "-", 1).trim().equals(Tools.field(evt.getNewID(), "-", 1).trim()))
			{
				//same dict - psuedo field change
				return;
			}

			reloadDictionaryRow(evt);
		}
		else if(evt.getColumn() == BR_COLUMN)
		{
			// A branch edit copies the new display text into the value of the first property with
			// code 2 in this row's Properties cell; rows with no properties are left alone.
			int row = evt.getRow();
			String eProps = table.getIDValueAt(row, PROP_COLUMN);
			if(!eProps.isEmpty())
			{
				eProps = Tools.deserializeObjectFromString(eProps).toString();
				EDynArray ePropsArray = new EDynArray(eProps);
				int ePropsCt = ePropsArray.dcount();
				for(int p = 1; p <= ePropsCt; p++)
				{
					if(ePropsArray.toString(p,2).equals("2"))
					{
						ePropsArray.set(p,3, evt.getNewDisplayString());
						String dataOutString = ePropsArray.toString();
						if(!dataOutString.isEmpty())
						{
							dataOutString = Tools.serializeObjectToString(dataOutString);
						}
						table.setIDValueAt(dataOutString, row, PROP_COLUMN, false);
						break;
					}
				}
			}
		}
		else if(evt.getColumn() == PRI_COLUMN)
		{
			// Priorities outside 1 to 100 are rejected: an error is shown, the old value is
			// restored, and the record is not marked changed.
			if((Tools.uniInt(evt.getNewID()) < 1) || (Tools.uniInt(evt.getNewID()) > 100))
			{
				EclipseOptionPane.showErrorMessage("invalidPriority", this,"Priority must be between 1-100!");
				table.setValueAtAbsolute(evt.getOldID(), evt.getRow(), PRI_COLUMN, false);
				return;
			}
		}

		getStatusTracker().markChanged();
	}

	/**
	 * Resets the row to defaults (branch "********", update B, priority 50, blank meta and
	 * properties), leaving translate and convert cells as they were, then rebuilds properties from
	 * attribute 19 of the EDICT record keyed file~dictionary.
	 */
	private void reloadDictionaryRow(TableInputChangeEvent evt)
	{
		//Reset the row to defaults for the newly chosen dictionary
		String id = evt.getNewID();
		String dictName = Tools.field(id, "-", 1).trim();
		String fileName = Tools.field(id, "-", 2).trim();
		int row = evt.getRow();

		table.setValueAtAbsolute(fileName, row, FILE_COLUMN, false);
		table.setValueAtAbsolute(dictName, row, DICT_COLUMN, false);
		table.setValueAtAbsolute("********", row, BR_COLUMN, false);
		table.setValueAtAbsolute("B", row, UPD_COLUMN, false);
		table.setValueAtAbsolute("50", row, PRI_COLUMN, false);
		table.setValueAtAbsolute("", row, META_COLUMN, false);
		table.setValueAtAbsolute("", row, PROP_COLUMN, false);

		String dictID = fileName + "~" + dictName;

		EDynArray props = Tools.readRecord("EDICT", dictID,19);

		EDynArray propertiesData = new EDynArray();

		for(int pos = 1; pos <= props.dcount(1); pos++)
		{
			// The event's column is DICT_COLUMN, so this is the dictionary name written just
			// above.
			propertiesData.set(pos, 1, table.getIDValueAtAbsolute(evt.getRow(), evt.getColumn()));
			propertiesData.set(pos, 2, props.get(1, pos));

			// Code 2 sets that property and the branch cell to ALL, and is only allowed for the
			// PROD.BR file; for any other file the file and dictionary cells are blanked and no
			// properties are written.
			if(props.get(1, pos).toInt() == 2)
			{
				propertiesData.set(pos, 3, "ALL");
				table.setValueAtAbsolute("ALL", row, BR_COLUMN, false);

				if(!fileName.equals("PROD.BR"))
				{
					EclipseOptionPane.showErrorMessage("invalidFile", this, "Invalid Product File Dictionary");
					table.setValueAtAbsolute("", row, FILE_COLUMN, false);
					table.setValueAtAbsolute("", row, DICT_COLUMN, false);
					return;
				}
			}
		}

		if(!propertiesData.toString().isEmpty())
		{
			table.setValueAtAbsolute(Tools.serializeObjectToString(propertiesData.toString()), row, PROP_COLUMN, false);
		}
	}

	@Override
	public void frameOpenedImpl(EclipseFrameEvent evt)
	{
		// Element 2 of the check result decides access and element 1 is the message shown on
		// refusal, after which the window closes.
		EDynArray pdwAuth = PDWTools.checkAuth();
		if(!pdwAuth.toBoolean(2))
		{
			EclipseOptionPane.showErrorMessage("no_auth", this, pdwAuth.toString(1));
			closeWindow(false);
			return;
		}

		if(Authorization.checkKey("PDW.IMPORT.EXPORT.MAP"))
		{
			// Having the key at level 1 or lower opens the screen view-only; lacking the key
			// closes the window.
			if(Authorization.getLevel("PDW.IMPORT.EXPORT.MAP") <= 1)
			{
				setViewOnly(true);
				viewOnly = true;
			}
		}
		else
		{
			EclipseOptionPane.showAuthorizationError(this);
			closeWindow(false);
			return;
		}

		recordIDField.requestFocus();

		if(!initMapId.isEmpty())
		{
			recordIDField.setValue(initMapId);
			loadRecord(initMapId, false);
		}

		// Creates a *DEFAULT* map with "Default Map" in attribute 2 when that record cannot be
		// read.
		if(Tools.readRecord("PDW.EXPORT.MAPS","*DEFAULT*") == null)
		{
			Tools.writeRecord("PDW.EXPORT.MAPS","*DEFAULT*", "Default Map", 2);
		}
	}

	/**
	 * Opens the properties editor for the selected row; a row with no dictionary is ignored.
	 */
	private void runProperties()
	{
		if(table.getValueAt(table.getSelectedRow(), DICT_COLUMN).toString().isEmpty())
		{
			return;
		}

		EclipseThreadWorker doRun = new EclipseThreadWorker()
		{
			@Override
			protected Void run()
			{
				// The selected row is read again inside the worker, each time it is needed.
				String dataInString = table.getIDValueAt(table.getSelectedRow(), PROP_COLUMN);

				if(!dataInString.isEmpty())
				{
					dataInString = Tools.deserializeObjectFromString(dataInString).toString();
				}

				PDWPropertiesScreen  propertiesViewer = new PDWPropertiesScreen ();
				propertiesViewer.setPropertiesData(new EDynArray(dataInString));

				EclipseWindowController.showDialog(table.getContentPane(), propertiesViewer, true, true);

				EDynArray dataOut = propertiesViewer.getPropertiesData().deflateTableData(false);

				if(dataOut.toString().replace('\u00fd', ' ').trim().isEmpty())
				{
					dataOut.clearValue();
				}

				String dataOutString = dataOut.toString();

				if(!dataOutString.isEmpty())
				{
					dataOutString = Tools.serializeObjectToString(dataOutString);
				}

				// Marks the record changed only when the new serialized value differs from the
				// cell's current value.
				if(!dataOutString.equals(table.getIDValueAt(table.getSelectedRow(), PROP_COLUMN)))
				{
					getStatusTracker().markChanged();
				}

				table.setIDValueAt(dataOutString, table.getSelectedRow(), PROP_COLUMN, false);

				return null;
			}};

		doRun.runWithContentPane(this);
	}

	/**
	 * Opens the translate editor for the selected row; a row without a meta item is ignored.
	 */
	private void runTranslate()
	{
		final String metaId = table.getIDValueAt(table.getSelectedRow(), META_COLUMN).toString();

		if(metaId.isEmpty())
		{
			return;
		}

		EclipseThreadWorker doRun = new EclipseThreadWorker()
		{
			@Override
			protected Void run()
			{
				// Attribute 23 of the row's PDW.META record is passed to the editor as "PDW.META~"
				// plus that value.
				String validFile = Tools.readRecord("PDW.META", metaId, 23).toString();

				String dataInString = table.getIDValueAt(table.getSelectedRow(), TRANS_COLUMN);

				if(!dataInString.isEmpty())
				{
					dataInString = Tools.deserializeObjectFromString(dataInString).toString();
				}

				PDWTranslateScreen  convertViewer = new PDWTranslateScreen ("PDW.META~"+validFile);
				convertViewer.setTranslateData(new EDynArray(dataInString));

				EclipseWindowController.showDialog(table.getContentPane(), convertViewer, true, true);

				EDynArray dataOut = convertViewer.getTranslateData().deflateTableData(false);
				EDynArray checkDataOut = dataOut.clone();
				//Blank the first cell of the copy so the check below sees only the remaining values
				checkDataOut.set(1,1,"");
				// A result whose only content is its first cell is therefore saved as empty.
				if(checkDataOut.toString().replace('\u00fd', ' ').trim().isEmpty())
				{
					dataOut.clearValue();
				}

				String dataOutString = dataOut.toString();

				if(!dataOutString.isEmpty())
				{
					dataOutString = Tools.serializeObjectToString(dataOutString);
				}

				if(!dataOutString.equals(table.getIDValueAt(table.getSelectedRow(), TRANS_COLUMN)))
				{
					getStatusTracker().markChanged();
				}

				table.setIDValueAt(dataOutString, table.getSelectedRow(), TRANS_COLUMN, false);

				return null;
			}};

		 doRun.runWithContentPane(this);
	}

	/**
	 * Same flow as runTranslate, but for the Convert column and the convert editor.
	 */
	private void runConvert()
	{
		final String metaId = table.getIDValueAt(table.getSelectedRow(), META_COLUMN).toString();

		if(metaId.isEmpty())
		{
			return;
		}

		EclipseThreadWorker doRun = new EclipseThreadWorker()
		{
			@Override
			protected Void run()
			{
				String validFile = Tools.readRecord("PDW.META",metaId, 23).toString();

				String dataInString = table.getIDValueAt(table.getSelectedRow(), CONV_COLUMN);

				if(!dataInString.isEmpty())
				{
					dataInString = Tools.deserializeObjectFromString(dataInString).toString();
				}

				PDWConvertScreen  translateViewer = new PDWConvertScreen ("PDW.META~"+validFile);
				translateViewer.setConvertData(new EDynArray(dataInString));

				EclipseWindowController.showDialog(table.getContentPane(), translateViewer, true, true);

				EDynArray dataOut = translateViewer.getConvertData().deflateTableData(false);
				EDynArray checkDataOut = dataOut.clone();
				//Blank the first cell of the copy so the check below sees only the remaining values
				checkDataOut.set(1,1,"");
				// As in runTranslate, a result with content only in its first cell is stored as
				// empty.
				if(checkDataOut.toString().replace('\u00fd', ' ').trim().isEmpty())
				{
					dataOut.clearValue();
				}

				String dataOutString = dataOut.toString();

				if(!dataOutString.isEmpty())
				{
					dataOutString = Tools.serializeObjectToString(dataOutString);
				}

				if(!dataOutString.equals(table.getIDValueAt(table.getSelectedRow(), CONV_COLUMN)))
				{
					getStatusTracker().markChanged();
				}

				table.setIDValueAt(dataOutString, table.getSelectedRow(), CONV_COLUMN, false);

				return null;
			}};

		doRun.runWithContentPane(this);
	}
}
