/*
 * Shows the map built by UserCommonImpl.getCommonData in a read-only three-column table of type
 * label, name and value, titled with the session user's ID. Each map key is split at its tilde
 * into a CommonType constant, which is turned into its label, and the item name. The rows are then
 * sorted by type and name, because HashMap iteration order is not fixed. The single OK button only
 * closes the window.
 */
package com.obnedor.maintenance.user;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseSession;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableSortDescriptor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class UserCommonViewer extends ContentPane implements ActionListener
{
	private EclipseTable table;

	public UserCommonViewer()
	{
		super("User Common Viewer");
	}

	public void initContent()
	{
		createLayout();
		setTableData();
		setTitle("User Common Viewer - " + EclipseSession.getUserID());
	}

	private void createLayout()
	{
		setLayout(new BorderLayout());

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(createTable(), BorderLayout.CENTER);

		EButton okButton = new EButton("OK", "OK");
		okButton.addActionListener(this);
		okButton.setFocusable(false);

		JPanel buttonPanel = new JPanel(new FlowLayout());
		buttonPanel.add(okButton);
		panel.add(buttonPanel, BorderLayout.SOUTH);

		add(panel);
	}

	private JScrollPane createTable()
	{
		EclipseTableColumn[] columns = new EclipseTableColumn[3];
		columns[0] = TableColumnFactory.createReadOnlyColumn("Common Type", false, 12);
		columns[1] = TableColumnFactory.createReadOnlyColumn("Common Name", false, 12);
		columns[2] = TableColumnFactory.createReadOnlyColumn("Common Value", false, 20);

		table = new EclipseTable(columns, false, true);

		return (JScrollPane) table.getScrollContainer();
	}

	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		if (cmd.equals("OK"))
			closeWindow();
	}

	private void setTableData()
	{
		// EDynArray rows are numbered from 1.
		int row = 1;		
		
		UserCommonImpl tki = new UserCommonImpl();
		HashMap commonInfo = tki.getCommonData();
		
		EDynArray data = new EDynArray();
		
		Iterator itr = commonInfo.keySet().iterator();
		
		String currKey;
		String type = "";
		String name;
		StringTokenizer st;
		Object value;
		
		while (itr.hasNext())
		{
			type = "";
			currKey = (String) itr.next();
			// If a key has no tilde, the untrimmed key is shown as the name and the type stays
			// empty.
			name = currKey; 
			currKey = currKey.trim();
			if (!"".equals(currKey))
			{
				// keys have the form TYPE~name
				st = new StringTokenizer(currKey, "~");
				
				// Every key built by getCommonData starts with a CommonType constant name, so
				// valueOf finds it. Only the segment after the first tilde becomes the name, so a
				// name that contains another tilde is shortened.
				if (st.countTokens() > 1)
				{
					type = UserCommonImpl.CommonType.valueOf(st.nextToken()).getCommonType();
					name = st.nextToken();
				}
				
				data.set(row, 1, type);
				data.set(row, 2, name);
				
				value = commonInfo.get(currKey); 	
	
				if (value == null)
				{
					// A missing value is shown as the text "<null>" rather than an empty cell.
					data.set(row, 3, "<null>");
				}
				else
				{
					data.set(row, 3, value);
				}
					
				// The row number advances only for non-blank keys, so the table has no gaps.
				row++;
			}
		}
		table.setData(data);
		
		TableSortDescriptor tsd = new TableSortDescriptor();
		// Rows are sorted by column 0 and then column 1, which groups the entries by type with
		// names in order inside each group.
		tsd.addColumn(0, 0);
		tsd.addColumn(1, 0);
		table.setSort(tsd);
	}
}
