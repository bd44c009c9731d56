/*
 * Lists the call tracking entries kept in the current user's "TRKLOG~" control record in a
 * three-column table. The user can open an entry, narrow the list by search criteria, or pick one
 * entry as the window's return value. frameOpened loads id_list through getData and display.
 * narrowSelection starts a search whose results arrive through itemFound and searchEnded, and
 * display then shows them in place of the full list. OK or a double click stores the selected
 * row's id in return_value and closes the window.
 */
package com.obnedor.calltracking;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

public class CallTrackingViewLast
	extends ContentPane
	implements ActionListener, MouseListener, SearchListener
{
	public CallTrackingViewLast()
	{
		super("Call Tracking Last Accessed");
	}

	/**
	 * Empty from frameOpened until OK or a double click sets it through selectID; Cancel closes
	 * the window and leaves it empty.
	 */
	public String getReturnValue() {
		return return_value;
	}

	/**
	 * Clears the result before reloading, so no earlier selection is handed back.
	 */
	public void frameOpened(EclipseFrameEvent evt) {
		return_value = "";
		getData();
	}

	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		if (cmd.equals("Cancel"))
			closeWindow();
		else if (cmd.equals("OK"))
			selectID();
		else if (cmd.equals("View Log Entry"))
			viewItem();
		else if (cmd.equals("Narrow Selection"))
			narrowSelection();
	}

	/**
	 * Called by the search dialog for each match; the id goes into attribute 1 of found_ids, after
	 * the stub that narrowSelection put first.
	 */
	public void itemFound(Object source, String id, String data) {
		found_ids.set(1,-1,id);
	}

	/**
	 * Drops the leading stub value so only real matches remain, then shows them in place of the
	 * full list.
	 */
	public void searchEnded(Object source)
	{
		found_ids.delete(1,1);	// get rid of stub
		display(found_ids);
	}

	/**
	 * Both dialogs are created once and reused, and the search listener is added only when the
	 * search dialog is created, so each result is delivered once. The search receives id_list as
	 * read by getData, along with the criteria.
	 */
	protected void narrowSelection() {

		if (criteria_dialog == null)
			criteria_dialog = new CallTrackingCriteriaDialog();
		String result = EclipseWindowController.showDialog(this,criteria_dialog,true);
		if (result.equals("Ok"))
		{
			if (search_dialog == null) {
				search_dialog = CallTrackingSearchDialog.create(this);
				search_dialog.addSearchListener(this);
			}
			EDynArray criteria;
			if (criteria_dialog == null)
				criteria = new EDynArray();
			else
				criteria = criteria_dialog.getValues();

			// found_ids is reset with a stub first value before each search; searchEnded removes
			// it.
			found_ids = new EDynArray("nothing"); // stub
			search_dialog.startSearch("","","","","","",false,criteria,id_list);
		}
	}

	public void mouseClicked(MouseEvent e)
	{
		if (e.getClickCount() > 1)
			selectID();
	}

	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}

	protected void selectID()
	{
		int row = table.getSelectedRow();
		return_value = table.getIDValueAt(row,0);
		closeWindow();
	}

	protected void viewItem()
	{
		int row = table.getSelectedRow();
		String id = table.getIDValueAt(row,0);
		EclipseWindowController.createWindow(this,new CallTrackingEntry(id));
	}

	private void getData()
	{
		String user_id = EclipseSession.getUserID();
		id_list = Tools.readControlRecord("TRKLOG~"+user_id);
		display(id_list);
	}

	/**
	 * names is read at attribute 2, one value per id, with subvalues 1 to 3 filling the three
	 * columns. For example, two ids give two table rows of tracking number, description and
	 * client.
	 */
	private void display(EDynArray ids)
	{
		EDynArray names = Tools.convertIDS(ids,"CALL SEL.CONV.TRACKER"); // create a sub item array with the names

		EDynArray data = new EDynArray();
		int lines = ids.dcount(1);
		for (int line=1; line<=lines; line++) {
			for (int col=1; col<=3; col++)
			{
				data.set(line,col,names.get(2,line,col));
			}
		}
		table.setData(data);
		table.requestFocus();
	}

	public void initContent()
	{
		EclipseTableColumn[] column = new EclipseTableColumn[3];
		column[0] = TableColumnFactory.createReadOnlyColumn("Tracking #",false,6);
		column[1] = TableColumnFactory.createReadOnlyColumn("Description",false,35);
		column[2] = TableColumnFactory.createReadOnlyColumn("Client",false,20);

		table = new EclipseTable(column,false,true,false);
		table.setVisibleRowCount(10);
		table.addMouseListener(this);

		setLayout(new BorderLayout());
		add(table.getScrollContainer(),BorderLayout.CENTER);
		add(createButtonPanel(),BorderLayout.SOUTH);
	}

	protected JPanel createButtonPanel()
	{
		EButton view = new EButton("","View Log Entry");
		EButton search = new EButton("","Narrow Selection");
		EButton ok = new EButton("","OK");
		EButton cancel = new EButton("","Cancel");

		view.addActionListener(this);
		view.setActionCommand("View Log Entry");
		view.setMnemonic('V');
		search.addActionListener(this);
		search.setActionCommand("Narrow Selection");
		search.setMnemonic('S');
		ok.addActionListener(this);
		ok.setActionCommand("OK");
		ok.setMnemonic('O');
		cancel.addActionListener(this);
		cancel.setActionCommand("Cancel");
		cancel.setMnemonic('C');

		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		panel.add(view);
		panel.add(search);
		panel.add(ok);
		panel.add(cancel);
		return panel;
	}

	private EclipseTable table;
	private CallTrackingCriteriaDialog criteria_dialog = null;
	private CallTrackingSearchDialog search_dialog = null;
	private EDynArray found_ids = null;
	private java.lang.String return_value;
	private EDynArray id_list = null;
}
