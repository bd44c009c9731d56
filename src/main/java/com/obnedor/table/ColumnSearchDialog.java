package com.obnedor.table;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.table.TableColumn;

/**
 * Provides searching functionality for EclipseTable columns.<br>
 * The method showDialog will return the selected row number--0 to n.
 */

public class ColumnSearchDialog extends ContentPane implements ActionListener, InputChangeListener
{
	protected EclipseTable src_table;
	protected MenuTable results_table;
	protected InputField search_inp;
	protected JScrollPane scroll_pane;
	protected int search_col;
	
	protected int selected_row_index;

	/** Constructs a search dialog that displays using (EclipseTable) table as its source for data. */
	public ColumnSearchDialog(EclipseTable table)
	{
		src_table = table;
		initComponents();
	}
	
	/**
	 * Displays the column search dialog modally. The located row index or -1 is 
	 * returned when the dialog closes.
	 * @param search_col an absolute column index of the EclipseTableColumnModel.
	 * @return the row corresponding to the search results, or -1 if none was chosen.
	 */
	public int showDialog(ContentPane parent, int search_col)
	{
		this.search_col = search_col;
		TableColumn column = ((EclipseTableColumnModel)src_table.getColumnModel()).getColumnAbsolute(search_col);
		
		String col_name = column.getIdentifier().toString();
		// Headers starting with an html tag are stripped for the title; for example
		// <html>Net<br>Sales becomes Net Sales Search.
		if((col_name.toUpperCase()).startsWith("<HTML>"))
		{
			//strip html tags for the title, turning line breaks into spaces
			StringBuffer buffer = new StringBuffer(col_name.toString());
			// Loops while a < has a later >; a lone < or > is left in the title.
			while((buffer.toString().indexOf("<")>=0)&&(buffer.toString().indexOf(">", buffer.toString().indexOf("<"))>=0))
			{
				int start = buffer.toString().indexOf("<");
				int end = buffer.toString().indexOf(">", start);
				if((buffer.substring(start, end+1)).trim().equalsIgnoreCase("<br>"))
					buffer.replace(start,end+1," ");
				else
					buffer.delete(start, end+1);
			}
			setTitle(buffer.toString() + " Search");
		}
		else
		{
			String title = col_name.replace('\n', ' ');
			setTitle(title + " Search");
		}
		
		Dimension d = search_inp.getPreferredSize();
		// The search field matches the searched column's width plus 15 pixels.
		d.width = column.getWidth() + 15;
		search_inp.setPreferredSize(d);
		search_inp.setValue("");
		
		// Reset before showing so a closed dialog with no choice returns -1.
		selected_row_index = -1;
		results_table.setData(new EDynArray(""));

		// Results stay hidden until a search matches more than one row.
		scroll_pane.setVisible(false);
		pack();
		// Shown modally, so selected_row_index is final when this returns.
		EclipseWindowController.showDialog(parent, this, true);
		
		return selected_row_index;
	}
	
	/** Initializes GUI elements. */
	public void initComponents()
	{
		results_table = new MenuTable("results",null, new EDynArray(), new EDynArray());
		results_table.addActionListener(this);
		
		search_inp = new InputField("searchInput", null, -1, true);
		search_inp.addInputChangeListener(this);
		
		JPanel top = new JPanel(new BorderLayout(5,0));
		top.setBorder(BorderFactory.createEmptyBorder(6,0,5,0));
		JLabel label = Tools.createLabel("Search",'S',search_inp);
		
scroll_pane = new JScrollPane(results_table);
		top.add(label, BorderLayout.WEST);
		top.add(search_inp, BorderLayout.CENTER);
		
		JPanel buttons = new JPanel();
		EButton ok = new EButton("", "OK");
		ok.setMnemonic('O');
		EButton cancel = new EButton("", "Cancel");
		cancel.setMnemonic('C');
		buttons.add(ok);
		buttons.add(cancel);
		
		ok.addActionListener(this);
		cancel.addActionListener(this);
		
		setLayout(new BorderLayout());
		add(top, BorderLayout.NORTH);
		
		add(scroll_pane, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
				
			ActionMap amap = getActionMap();
			InputMap imap =	getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			
			//define F12 "quick exit" action that closes the dialog
			amap.put("f12-action", new AbstractAction()
			{
				public void actionPerformed(ActionEvent e)
				{
					closeWindow();
				}
			});
			
			//map F12 key to action
			imap.put (
				KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0, true),	//true turns on keyRelease
			      "f12-action"
			);	
		
	}
	
	/** Handles the OK and Cancel buttons and actions from the results table. */
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		
		// Any command but Cancel, including OK and results-table actions, takes the selected row's
		// ID as the row index.
		if (!cmd.equals("Cancel"))
		{
			if (results_table.getRowCount() > 0 && results_table.getSelectedRow() >= 0)
			{
				// The IDs in results_table are source row numbers, so this is the row in
				// src_table.
				selected_row_index = Tools.uniInt(results_table.getSelectedID());
			} else
			{
				selected_row_index = -1;
			}
		}
		
		//close window whether a row was chosen or not
		closeWindow();
	}
	
	/** Searches for results based on user entry into search_inp InputField instance variable. */
	public void inputValueChanged(InputChangeEvent e)
	{
		String word = search_inp.getID().toUpperCase();
		{
			EDynArray ids = new EDynArray();
			EDynArray disps = new EDynArray();
			int ct = src_table.getRowCount();
			for (int i = 0; i < ct; i++)
			{
				String disp = src_table.getDisplayValueAt(i, search_col);
				// Cells with no display text are searched by their ID instead.
				if (disp.equals("")) disp = src_table.getIDValueAt(i, search_col);
				// Matching is a case-insensitive substring search; an empty search word matches
				// every row.
				int idx = disp.toUpperCase().indexOf(word);
				if (idx != -1)
				{
					ids.set(1,-1,Integer.toString(i));
					disps.set(1,-1,disp);
				}
			}
			
			if (ids.dcount(1) == 0)
			{
				if (scroll_pane.isVisible())
				{
					scroll_pane.setVisible(false);
					pack();
				}
				Toolkit.getDefaultToolkit().beep();
			} else if (ids.dcount(1) == 1)
			{
				// Exactly one match is taken at once and closes the dialog without OK.
				selected_row_index = Tools.uniInt(ids);
				closeWindow();
			} else
			{
				results_table.setData(ids, disps);
				scroll_pane.setVisible(true);
				pack();
			}
			// The results are always replaced, also clearing them when nothing matched.
			results_table.setData(ids, disps);
		}
	}
	
	/** Returns the search_inp InputField instance variable. */
	public InputField getSearchInputField()
	{
		return search_inp;
	}	
}
