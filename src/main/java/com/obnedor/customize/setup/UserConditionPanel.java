package com.obnedor.customize.setup;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.files.SolarFieldUDConfig;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * This class is used to configure users which are used in
 * Confirmation and Dispatch exit points.  In order for these
 * users to qualify, they must be in this table.  Also
 * Message Groups and Maintenance Groups can reside in this table.
 */


public class UserConditionPanel extends AbstractConditionPanel
{
	/**
	 * This is how this configuration panel is called.
	 * @param parent The window that this is a part of
	 * @param fieldConfig The field data being edited
	 * @param is_exception Insert id or Exception id 
	 */
	public UserConditionPanel(ContentPane parent, SolarFieldUDConfig fieldConfig, boolean is_exception)
	{
		super(parent, fieldConfig, is_exception);
		EclipseTableColumn[] cols = new EclipseTableColumn[1];
		// A single column of user IDs validated against the user verification file.
		cols[0] = TableColumnFactory.createInputTableColumn("User IDs", new Validation("S:VERF.USER.ID", "MCU"), 35, true, false, true);
		table = new EclipseTable(cols);
		setLayout(new BorderLayout());
		String message = "<html><body>Note: While message groups and maintenance groups can be added to this table, only individual users are currently supported. " +
				"Groups added will be ignored. Support groups and/or the ability to save and recall the list of users displayed will come in a later release.</body></html>";
		ELabel warning = new ELabel("user_warning", message);
		warning.setLabelItalics(true);
		JPanel warningPanel = new JPanel(new BorderLayout());
		warningPanel.setBorder(BorderFactory.createEtchedBorder());
		warningPanel.add(warning, BorderLayout.CENTER);
		add(warningPanel, BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		EDynArray users = fieldConfig.getUserIDs(is_exception);
		// The stored multivalued list is expanded into table rows; saveChanges deflates it back.
		table.setData(users.inflateTableData());
		table.addTableInputChangeListener(this);
		// Row additions and deletions are saved straight away, like cell edits, so the stored list
		// always matches the table.
		table.addTableRowListener(new TableRowListener()
		{
			public void tableRowChanged(TableRowEvent evt)
			{
				saveChanges();
			}
		});
	}

	/**
	 * Handles changes in data stored in table cells on this form. 
	 * @param evt The TableInputChaneEvent object
	 */
	public void inputValueChanged(TableInputChangeEvent evt)
	{
		saveChanges();
	}

	/**
	 * Handles the saving of user data to the proper Solar/Field
	 * Unidata file.
	 */
	private void saveChanges()
	{
		// Every change rewrites the whole list from the current table contents rather than
		// applying a delta.
		fieldConfig.setUserIDs(table.getData().deflateTableData(false), is_exception);
	}

	private EclipseTable table;
}
