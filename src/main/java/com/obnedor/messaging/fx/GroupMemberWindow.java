/*
 * Shows the members of one group in a two-column read-only table. initContent builds the table,
 * and opening the frame calls display, which loads the rows through a subroutine call. display
 * relies on initContent having created the table first.
 */
package com.obnedor.messaging.fx;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class GroupMemberWindow extends ContentPane {

	private EclipseTable table;
	private String groupId;

	public GroupMemberWindow(String groupId) {
		super(groupId);
		this.groupId = groupId;
	}

	@Override
	public void initContent() {
		setLayout(new BorderLayout());

		EclipseTableColumn cols[] = new EclipseTableColumn[2];
		cols[0] = TableColumnFactory.createReadOnlyColumn("User ID / Role", true, 25);
		cols[1] = TableColumnFactory.createReadOnlyColumn("User Name / Role Description", true, 25);

		table = new EclipseTable(cols, false, false, true, false, true);
		 
		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.add(table.getScrollContainer(), BorderLayout.CENTER);
		
		add(tablePanel, BorderLayout.CENTER);
	}

	@Override
	public void frameOpened(EclipseFrameEvent e) {
		display();
	}

	protected void display() {
		try {
			// The subroutine takes three arguments: the group id goes in as argument 0, "RECALL"
			// as argument 2, and the result comes back in argument 1.
			EclipseSubroutine sub = new EclipseSubroutine("MSG.GRP.DATA", 3);
			sub.setArg(0, groupId);
			sub.setArg(2, "RECALL");
			sub.call();
			EDynArray data = new EDynArray(sub.getArg(1));
			// Field 4 of the result is raised with Tools.raise before it becomes the table rows.
			table.setData(new EDynArray(Tools.raise(data.get(4))));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}
