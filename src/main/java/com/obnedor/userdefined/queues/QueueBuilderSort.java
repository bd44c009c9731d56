/*
 * Lets the user edit the sort order of a queue design. The left table holds the columns the queue
 * sorts by, each with a direction, and the right table holds the main file's remaining columns.
 * initContent builds both tables and must run before frameOpened, which binds the keys and fills
 * the tables from the QueueDesign fields. The arrow buttons and Ctrl keys reorder rows or move
 * them between tables, and saveData writes the left table back as the COLUMN_SORT field. The
 * used_table_on flag picks which table moves and highlighting act on, and the changed flag decides
 * whether closing asks to save.
 */
package com.obnedor.userdefined.queues;

import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EDynArray;
import com.obnedor.EclipseArrowButton;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.files.QueueDesign;
import com.obnedor.inputs.DataValidation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class QueueBuilderSort extends ContentPane implements ListSelectionListener, TableInputChangeListener
{
	public QueueBuilderSort(QueueDesign queueDesign)
	{this.queueDesign = queueDesign;}

	@Override
	public void frameOpened(EclipseFrameEvent e)
	{
		installSpaceBarAction();
		installMoveAction();
		loadTables();
		used_table.requestFocus();
	}

	@Override
	public void initContent()
	{
		createUsedTable();
		createUnusedTable();

		EclipseStatusBar bar = new EclipseStatusBar();

		instr_label.setText("Space Bar to switch working table. CTRL-U = Move up. CTRL-D = Move down. CTRL-L = Move Left. CTRL-R = Move right.");
		bar.add("", instr_label, 0.7);

		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		gc.fill = GridBagConstraints.BOTH;
		gc.gridy = 0;
		gc.weightx = 1.0;
		gc.weighty = 1.0;
		p.add(used_table.getScrollContainer(), gc);
		gc.gridx++;
		gc.weightx = 0.0;
		p.add(createButtonPanel(), gc);
		gc.gridx++;
		gc.weightx = 1.0;
		p.add(unused_table.getScrollContainer(), gc);

		setLayout(new BorderLayout());
		add(p, BorderLayout.CENTER);
		add(bar, BorderLayout.SOUTH);

		// Captured after createUsedTable so changeSelectionColor can restore the normal selection
		// colours on whichever table becomes active.
		original_bg = used_table.getSelectionBackground();
		original_fg = used_table.getSelectionForeground();
	}

	public void createUsedTable()
	{
		EDynArray sortIDs = new EDynArray("A\u00fdD");
		EDynArray sortDisps = new EDynArray("Ascending\u00fdDescending");
		EclipseTableColumn[] cols = new EclipseTableColumn[2];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Sort Sequence",false,30);
		// The direction cell accepts the IDs A and D, which are shown as Ascending and Descending.
		cols[1] = TableColumnFactory.createInputTableColumn("Sort By",new DataValidation(sortIDs,sortDisps,sortDisps),12,true,false,12);
		used_table = new EclipseTable(cols,false,false,true,false);
		used_table.addTableInputChangeListener(this);

		// Clicking or focusing this table makes it the working table for the move actions and the
		// selection highlight.
		used_table.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				super.mouseClicked(e);
				used_table_on = true;
				changeSelectionColor();
			}
		});

		used_table.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusGained(FocusEvent e)
			{
				super.focusGained(e);
				used_table_on = true;
				changeSelectionColor();
			}
		});
	}

	public void createUnusedTable()
	{
		EclipseTableColumn[] cols = new EclipseTableColumn[1];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Not Used",false,45);
		unused_table = new EclipseTable(cols,false,false,true,false);

		unused_table.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				super.mouseClicked(e);
				used_table_on = false;
				changeSelectionColor();
			}
		});

		unused_table.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusGained(FocusEvent e)
			{
				super.focusGained(e);
				used_table_on = false;
				changeSelectionColor();
			}
		});
	}

	private JPanel createButtonPanel()
	{
		down = new EclipseArrowButton(1);
		down.addActionListener(this);
		up = new EclipseArrowButton(0);
		up.addActionListener(this);
		left = new EclipseArrowButton(2);
		left.addActionListener(this);
		right = new EclipseArrowButton(3);
		right.addActionListener(this);

		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		// The up, left, right and down buttons sit on a cross of grid cells, at columns 1, 5 and
		// 10 and rows 1, 5 and 10.
		gc.gridy = 1;
		gc.weightx = 0.0;
		gc.weighty = 0.0;
		gc.gridx = 5;
		p.add(up,gc);
		gc.gridy = 5;
		gc.gridx = 1;
		p.add(left,gc);
		gc.gridx = 10;
		p.add(right,gc);
		gc.gridy = 10;
		gc.gridx = 5;
		p.add(down,gc);

		return p;
	}

	@Override
	public String getTitle()
	{
		String title = "User Defined Queue Sort";
		String queueTitle = queueDesign.getField(QueueDesign.QUEUE_TITLE).toString();
		if(!queueTitle.isEmpty())
			title += " - "+queueTitle;
		return(title);
	}

	@Override
	public void valueChanged(ListSelectionEvent e){}

	@Override
	public void inputValueChanged(TableInputChangeEvent evt)
	{
		// Only a change of the stored ID marks the design as changed, so re-picking the same
		// direction does not.
		if(!evt.getNewID().equals(evt.getOldID()))
			changed = true;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		super.actionPerformed(e);
		String cmd = e.getActionCommand();

		// Button sources are checked before the action command, so "Save" and "Exit" only apply to
		// other sources. Each arrow sets changed even when the move was refused with a beep.
		if(e.getSource().equals(up))
		{
			swapRows(true);
			changed = true;
		}
		else if(e.getSource().equals(down))
		{
			swapRows(false);
			changed = true;
		}
		else if(e.getSource().equals(left))
		{
			swapTableRows(false);
			changed = true;
		}
		else if(e.getSource().equals(right))
		{
			swapTableRows(true);
			changed = true;
		}
		else if(cmd.equals("Save"))
		{
			saveData();
			changed = false;
		}
		else if(cmd.equals("Exit"))
			closeWindow();
	}

	protected void swapRows(boolean up)
	{
		EclipseTable table;

		if(used_table_on)
			table = used_table;
		else
			table = unused_table;

		int row1 = table.getSelectedRow();

		// Beeps when no row is selected (-1), when the top row moves up or when the last row moves
		// down. For example, row 2 moving up swaps with row 1.
		if(row1 < 0 || row1 > table.getRowCount()-1 || (up && row1 == 0) || (!up && row1 == table.getRowCount()-1))
			Toolkit.getDefaultToolkit().beep();
		else
		{
			int row2;

			if(up)
				row2 = row1-1;
			else
				row2 = row1+1;

			// Both cells of each row are joined into one EDynArray and read back as positions 1
			// and 2. This lets the two rows trade contents before either is overwritten.
			EDynArray data1 = new EDynArray(table.getValueAtAbsolute(row1,0).toString()+"\u00fd"+table.getValueAtAbsolute(row1,1).toString());
			EDynArray data2 = new EDynArray(table.getValueAtAbsolute(row2,0).toString()+"\u00fd"+table.getValueAtAbsolute(row2,1).toString());
			table.setValueAtAbsolute(data2.get(1,1),row1,0,false);
			table.setValueAtAbsolute(data2.get(1,2),row1,1,false);
			table.setValueAtAbsolute(data1.get(1,1),row2,0,false);
			table.setValueAtAbsolute(data1.get(1,2),row2,1,false);

			// The selection follows the moved row, so repeated presses keep moving the same entry.
			table.selectCellAt(row2,0);
		}
	}

	protected void swapTableRows(boolean left_to_right)
	{
		// Right (true) moves the selected row of the left table to the right table, and left
		// (false) moves it back. Each direction needs its source table to be the working table and
		// to have a selected row, or else it beeps.
		if(left_to_right && !used_table_on)
			Toolkit.getDefaultToolkit().beep();
		else if(left_to_right && used_table.getSelectedRow() < 0)
			Toolkit.getDefaultToolkit().beep();
		else if(!left_to_right && used_table_on)
			Toolkit.getDefaultToolkit().beep();
		else if(!left_to_right && unused_table.getSelectedRow() < 0)
		{
			Toolkit.getDefaultToolkit().beep();
		}
		else
		{
			int row;
			String dictID;

			if(left_to_right)
			{
				row = used_table.getSelectedRow();

				if(row < 0 || row >= used_table.getRowCount())
					return;

				dictID = used_table.getIDValueAt(row,0);
				used_table.deleteRow(row);
		
				// The column is added at the end of the target table, and only its ID from column
				// 0 is carried over.
				unused_table.addRow();
				row = unused_table.getRowCount()-1;
				unused_table.setValueAt(dictID,row,0);
				used_table.requestFocus();
			}
			else
			{
				row = unused_table.getSelectedRow();

				if(row < 0 || row >= unused_table.getRowCount())
					return;

				dictID = unused_table.getIDValueAt(row,0);
				unused_table.deleteRow(row);
		
				used_table.addRow();
				row = used_table.getRowCount()-1;
				used_table.setValueAt(dictID,row,0);
				// A column that enters the sort list starts as Ascending.
				used_table.setIDValueAt("A",row,1,false);
				used_table.setDisplayValueAt("Ascending",row,1,false);
				unused_table.requestFocus();
			}
		}
	}

	/**
	 * The inactive table's selection colours are set to its own background and foreground, so its
	 * selection is hidden and only the working table shows one. Focus then moves to the working
	 * table.
	 */
	private void changeSelectionColor()
	{
		if(used_table_on)
		{	
			used_table.setSelectionBackground(original_bg);
			used_table.setSelectionForeground(original_fg);
			unused_table.setSelectionBackground(unused_table.getBackground());
			unused_table.setSelectionForeground(unused_table.getForeground());
			used_table.requestFocus();
		}
		else
		{
			unused_table.setSelectionBackground(original_bg);
			unused_table.setSelectionForeground(original_fg);
			used_table.setSelectionBackground(used_table.getBackground());
			used_table.setSelectionForeground(used_table.getForeground());
			unused_table.requestFocus();
		}
	}

	private void installSpaceBarAction()
	{
		EAction a = new EAction(this)
		{
			@Override
			public void runAction(ActionEvent e)
			{
				used_table_on = !used_table_on;
				changeSelectionColor();
			}
		};

		KeyStroke stroke = KeyStroke.getKeyStroke(' ');
		ActionMap amap = getActionMap();
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes these keys work while either table, a child of
		// this pane, has focus.
		InputMap imap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		amap.put("SPACEBAR",a);
		imap.put(stroke,"SPACEBAR");
	}

	private void installMoveAction()
	{
		EAction a1 = new EAction(this)
		{
			@Override
			public void runAction(ActionEvent e)
			{
				swapRows(false);
				changed = true;
			}
		};

		EAction a2 = new EAction(this)
		{
			@Override
			public void runAction(ActionEvent e)
			{
				swapRows(true);
				changed = true;
			}
		};

		EAction a3 = new EAction(this)
		{
			@Override
			public void runAction(ActionEvent e)
			{
				swapTableRows(false);
				changed = true;
			}
		};

		EAction a4 = new EAction(this)
		{
			@Override
			public void runAction(ActionEvent e)
			{
				swapTableRows(true);
				changed = true;
			}
		};

		// Ctrl-D and Ctrl-U reorder the working table, Ctrl-L pulls a column into the sort list,
		// and Ctrl-R pushes one out, matching the buttons.
		KeyStroke stroke1 = KeyStroke.getKeyStroke(KeyEvent.VK_D,InputEvent.CTRL_MASK);
		KeyStroke stroke2 = KeyStroke.getKeyStroke(KeyEvent.VK_U,InputEvent.CTRL_MASK);
		KeyStroke stroke3 = KeyStroke.getKeyStroke(KeyEvent.VK_L,InputEvent.CTRL_MASK);
		KeyStroke stroke4 = KeyStroke.getKeyStroke(KeyEvent.VK_R,InputEvent.CTRL_MASK);
		ActionMap amap = getActionMap();
		InputMap imap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		amap.put("BUTTONUP",a2);
		amap.put("BUTTONDOWN",a1);
		amap.put("BUTTONLEFT",a3);
		amap.put("BUTTONRIGHT",a4);	

		imap.put(stroke1,"BUTTONDOWN");
		imap.put(stroke2,"BUTTONUP");
		imap.put(stroke3,"BUTTONLEFT");
		imap.put(stroke4,"BUTTONRIGHT");
	}

	private void loadTables()
	{
		EDynArray seqIDs = new EDynArray();
		EDynArray usedData = new EDynArray();
		String mainFile = queueDesign.getField(QueueDesign.QUEUE_FILE).toString(1,1);

		int row = 0;
		// COLUMN_SORT holds one value per sort entry, with subvalue 1 as the column ID and
		// subvalue 2 as the direction code. Entries with an empty ID are skipped, and row counts
		// only the kept entries.
		int cnt = queueDesign.getField(QueueDesign.COLUMN_SORT).dcount(1);

		for(int pos = 1; pos <= cnt; pos++)
		{
			String dictID = queueDesign.getField(QueueDesign.COLUMN_SORT).toString(1,pos,1);

			if(dictID.isEmpty())
				continue;

			String sortBy = queueDesign.getField(QueueDesign.COLUMN_SORT).toString(1,pos,2);

			// The table cell gets the stored code followed by its label. D shows as Descending,
			// and any other code, including empty, shows as Ascending but keeps its own code.
			if(sortBy.equals("D"))
				sortBy += "\u00fcDescending";
			else
				sortBy += "\u00fcAscending";

			row++;
			// seqIDs records the sorted IDs so they are kept out of the unused list below.
			seqIDs.set(row,dictID);
			usedData.set(row,1,dictID);
			usedData.set(row,2,sortBy);
		}

		used_table.setData(usedData);

		EDynArray unusedData = new EDynArray();
		row = 0;
		cnt = queueDesign.getField(QueueDesign.COLUMN_DICT).dcount(1);

		for(int pos = 1; pos <= cnt; pos++)
		{
			String fileName = queueDesign.getField(QueueDesign.COLUMN_FILE).toString(1,pos);

			// Only columns whose file matches the first value of QUEUE_FILE are offered.
			if(!fileName.equals(mainFile))
				continue;

			String dictID = queueDesign.getField(QueueDesign.COLUMN_DICT).toString(1,pos);

			// An ID is listed as unused when it is not empty and Tools.locate does not find it in
			// seqIDs.
			if(!dictID.isEmpty() && Tools.locate(dictID,seqIDs.get(),1) < 1)
			{
				EDynArray edict = Tools.readRecord("EDICT",fileName+"~"+dictID);

				// A missing EDICT record counts as empty, so its column is still listed.
				if(edict == null)
					edict = new EDynArray();
	
				// Columns whose record holds DICT.TRANS.BR in field 20 are never offered for
				// sorting.
				if(!edict.toString(20).contains("DICT.TRANS.BR"))
				{
					row++;
					unusedData.set(row,1,dictID);
				}
			}
		}

		unused_table.setData(unusedData);	
	}

	protected void saveData()
	{
		EDynArray sort = new EDynArray();
		int cnt = used_table.getRowCount();

		// The table order becomes the sort order: row 0 is saved as value 1 with its column ID and
		// direction ID. The whole field is replaced, so an empty table clears the sort.
		for(int row = 0; row < cnt; row++)
		{
			sort.set(1,row+1,1,used_table.getIDValueAt(row,0));
			sort.set(1,row+1,2,used_table.getIDValueAt(row,1));
		}

		queueDesign.setField(QueueDesign.COLUMN_SORT,sort);
	}

	public boolean getChanged()
	{return(changed);}

	public QueueDesign getQueueDesign()
	{return(queueDesign);}

	@Override
	public boolean windowCloseAllowed()
	{
		// Yes saves and closes, Cancel keeps the window open, and any other answer closes without
		// saving.
		if(changed)
		{
			int ans = EclipseOptionPane.showSaveDialog("saveDialog",this);

			if(ans == EclipseOptionPane.YES_OPTION)
				saveData();
			else if(ans == EclipseOptionPane.CANCEL_OPTION)
				return false;
		}

		return true;
	}

	private QueueDesign queueDesign;
	private EclipseTable used_table, unused_table;
	private EclipseArrowButton down, up, left, right;
	/**
	 * True when the left, sorted table is the working table for moves and highlighting.
	 */
	private boolean used_table_on = true;
	private Color original_bg, original_fg;
	/**
	 * Set by edits and moves, and cleared only by the Save command.
	 */
	private boolean changed = false;
	private JLabel instr_label = new JLabel("");
}
