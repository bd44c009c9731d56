/*
 * Shows a one-column list of price line or buy line files and lets the user pick one with OK or a
 * double-click. The list comes from a host subroutine, with a GET-LIST entry added at the end.
 * Choosing GET-LIST with OK asks for a saved list name. getReturnValue then reports the chosen
 * row's text, "GET-LIST~" plus the upper-cased saved list name, or an empty string after Cancel.
 */
package com.obnedor.inputs;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.FilterFieldContainer;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

public class RecallPricelineUserList extends ContentPane implements ActionListener
{
	public RecallPricelineUserList()
	{
		
	}
	
	public RecallPricelineUserList(boolean buy_line_mode)
	{
		this.bline_mode = buy_line_mode;
	}
	
	@Override
	public void initContent()
	{
		JPanel tablepanel = new JPanel();
		EclipseSubroutine get_userlist;
		// Stays empty if the subroutine call throws, so only the error is logged and the table is
		// built from an empty string.
		String userid=new String("");

		try
		{
			get_userlist = new EclipseSubroutine("PHYS.PLINE.RECALLIT", 3);
			get_userlist.setArg(0, "JAVA");
			// Argument 2 is "1" in buy line mode and empty otherwise. The list comes back in
			// argument 1.
			get_userlist.setArg(2, bline_mode ? "1" : "");
			get_userlist.call();
			// Adds the GET-LIST entry after the returned list, joined by char 253.
			userid = get_userlist.getArg(1) + "\u00FD" + "GET-LIST";
		}
		catch (Exception ue)
		{
			LOGGER.error("Failed to complete call to subroutine PHYS.PLINE.RECALLIT.", ue);
		}

		//create the single read-only column of the table
		EclipseTableColumn[] columns = new EclipseTableColumn[1];
		columns[0] = TableColumnFactory.createReadOnlyColumn("Files", false, 20);

		datatable = new EclipseTable(columns);
		datatable.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// A double-click accepts the clicked row directly, without the saved-list prompt
				// that OK gives for the GET-LIST row.
				if (e.getClickCount()==2)
				{
					RETURN_OK = true;
					row = datatable.getSelectedRow();
					closeWindow();
				}
			}
		});

		// The char 253 separators are changed to char 254 before the string becomes the table's
		// data.
		datatable.setData(new EDynArray(userid.replace((char)253,(char)254)));

		tablepanel.setLayout(new BorderLayout());
		FilterFieldContainer filterFieldContainer = datatable.getFilterFieldContainerForColumn(0);
		tablepanel.add(filterFieldContainer.getPanel(), BorderLayout.NORTH);
		tablepanel.add(datatable.getScrollContainer(), BorderLayout.CENTER);

		JPanel buttonpanel = new JPanel();
		EButton ok = new EButton("","OK");
		ok.setMnemonic('O');
		ok.addActionListener(this);
		EButton cancel = new EButton("","Cancel");
		cancel.setMnemonic('C');
		cancel.addActionListener(this);
		buttonpanel.add(ok);
		buttonpanel.add(cancel);

		setLayout(new BorderLayout());
		add(tablepanel,BorderLayout.NORTH);
		add(buttonpanel,BorderLayout.SOUTH);
	}

	public String getTitle()
	{
		if (bline_mode)
		{
			return "Buy Line Recall List";
		}
		else
		{
			return "Price Line Recall List";
		}
	}

	@Override
	public String getReturnValue()
	{
		if (RETURN_OK)
		{
			// savedLists is set only by OK on the GET-LIST row after a non-empty name was entered.
			if (savedLists) //return the saved list name
			{
				return "GET-LIST~" + retVal;
			}
			else
			{
				return datatable.getDisplayValueAt(row,0);
			}
		}
		else
		{
			return "";
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		String s = e.getActionCommand();
		if (s.equals("OK"))
		{
			RETURN_OK = true;
			row = datatable.getSelectedRow();
			String record_id = datatable.getDisplayValueAt(row, 0);
			savedLists = false;

			if (record_id.equals("GET-LIST"))
			{
				//Prompt for list name:
				EDynArray recall_list_id = EclipseOptionPane.showInputDialog("saveList", this, "Enter Saved List", null, "", "Saved List", 15);
				// An empty answer returns without closing the window, so the user can choose
				// again.
				if (recall_list_id.equals(""))
				{
					return;
				}
				else
				{
					// Only the first value of the first attribute of the answer is kept,
					// upper-cased. For example, "spring" becomes "SPRING", and getReturnValue
					// yields "GET-LIST~SPRING".
					retVal = recall_list_id.toString(1,1).toUpperCase();
					savedLists = true;
				}
			}
			closeWindow();
		}
		else if (s.equals("Cancel"))
		{
			RETURN_OK = false;
			closeWindow();
		}
	}

	protected boolean RETURN_OK=false;
	protected boolean savedLists=false;
	protected boolean bline_mode=false;
	protected String retVal;

	protected InputPanel recall_panel;
	protected InputField recall_input;
	protected DataValidation recall_validation;

	protected EclipseTable datatable;
	protected int row;
	
	private static final Logger LOGGER = Logger.getLogger(RecallPricelineUserList.class);
}
