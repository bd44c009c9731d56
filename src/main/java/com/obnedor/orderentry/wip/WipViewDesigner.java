/*
 * Lets a user choose which fields appear on work order entry and where, across three tabs for
 * process, product and header fields. Each tab pairs a list of available fields with a table whose
 * layout columns each span two table columns: an editable name followed by the field's id. The
 * add, remove and arrow buttons move FieldMeta objects between designData's available and placed
 * lists, or reorder the placed list. redisplay then rebuilds all three tables from those lists.
 * Edits set a changed flag, and closing the window offers to write the layout to a per-user or
 * company record.
 */
package com.obnedor.orderentry.wip;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EList;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.ImageLoader;
import com.obnedor.TabPanel;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.orderentry.wip.dao.WipDesignData;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;

public class WipViewDesigner extends ContentPane {
	protected EList processList, productList, headerList;
	protected EclipseTable processTable, productTable, headerTable;
	protected EclipseTabbedPane tabs;
	protected InputField layoutField;
	
	protected WipDesignData designData;
	/**
	 * Set by every move, add, remove or rename action, even when nothing actually moved. Cleared
	 * only by a confirmed delete, and checked by windowCloseAllowed to decide whether to prompt
	 * for saving.
	 */
	private boolean changed = false;
	protected FieldMap fieldMap;
	protected WIPManager wipManager;
	
	/**
	 * Must match the tab indices: initContent adds the tabs in this order, and every method maps
	 * the selected tab index to its table and lists through these values.
	 */
	public static final int PROCESS = 0, PRODUCT = 1, HEADER = 2;

	public WipViewDesigner(FieldMap fieldMap, WIPManager manager) {
		this.fieldMap = fieldMap;
		wipManager = manager;
	}
	public boolean hasExternalMenus() {return true;}
	/**
	 * The File menu's item labels double as the action commands matched in actionPerformed; the
	 * Edit menu is created with no items.
	 */
	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[2];
		menus[0] = new EMenu("File", 'F', this, this);
		menus[0].addItem("Delete Your Settings", KeyEvent.VK_Y, 0, this);
		menus[0].addItem("Delete Company Settings", KeyEvent.VK_C, 0, this);
		menus[0].addExitItem(this);
		menus[1] = new EMenu("Edit", 'E', this, this);
		return menus;
	}
	/**
	 * designData must be loaded before the panels are built, since createPanel reads its lists and
	 * layout column counts to fill each list and table.
	 */
	public void initContent() {
		designData = WIPManager.getDesignData(fieldMap);
		tabs = new EclipseTabbedPane();
		tabs.addTab("Process Information", createPanel(PROCESS));
		tabs.addTab("Product Information", createPanel(PRODUCT));
		tabs.addTab("Header Information", createPanel(HEADER));
		setLayout(new BorderLayout());
		add(tabs, BorderLayout.CENTER);
	}
	/**
	 * current is the field in the selected cell (no offset); swap is the field one step away in
	 * the given direction. Swapping their positions in the placed list keeps its size, so
	 * getTableData lays every other field out in the same cell and only these two trade places. If
	 * either cell is empty or out of range, nothing changes.
	 */
	private void swapField(int direction) {
		FieldMeta current = getField(-1);
		List<FieldMeta> list = null;
		if (tabs.getSelectedIndex() == PROCESS) {
			list = designData.getOnProcessItems();
		} else if (tabs.getSelectedIndex() == PRODUCT) {
			list = designData.getOnProductItems();
		} else if (tabs.getSelectedIndex() == HEADER) {
			list = designData.getOnHeaderItems();
		}
		if (current != null) {
			FieldMeta swap = getField(direction);
			if (swap != null && list != null) {
				int currentIndex = list.indexOf(current);
				int swapIndex = list.indexOf(swap);
				list.set(currentIndex, swap);
				list.set(swapIndex, current);
				redisplay(current);
			}
		}
	}
	/**
	 * Negative row, column and direction together mean the currently selected cell itself.
	 */
	private FieldMeta getField(int dir) {return getField(-1, -1, dir);}
	private FieldMeta getField(int row, int col) {return getField(row, col, -1);}
	// direction: 0 = up, 1 = down, 2 = left, 3 = right; negative keeps the given cell
	private FieldMeta getField(int row, int col, int direction) {
		EclipseTable t = null;
		List<FieldMeta> mdata = null;
		if (tabs.getSelectedIndex() == PROCESS) {
			t = processTable;
			mdata = designData.getOnProcessItems();
		} else if (tabs.getSelectedIndex() == PRODUCT) {
			t = productTable;
			mdata = designData.getOnProductItems();
		} else if (tabs.getSelectedIndex() == HEADER) {
			t = headerTable;
			mdata = designData.getOnHeaderItems();
		}
		if (t != null) {
			if (row < 0 && col < 0) {
				row = t.getSelectedRow();
				col = t.getSelectedColumn();
			}
			// Left and right step by two because each layout column takes a name column and an id
			// column. For example, a selection at (2, 2) moved right becomes (2, 4), which is then
			// checked against the column count.
			if (direction >= 0) {
				switch(direction) {
					case 0:
						row--;
						break;
					case 1:
						row++;
						break;
					case 2:
						col = col - 2;
						break;
					case 3:
						col = col + 2;
						break;
					default:
						row = -1;
						col = -1;
						break;
				}
			}
			// Only even (name) columns inside the table count. The field is found by reading the
			// id from the column to the right and matching it against the placed list, so an empty
			// slot (id not positive) or a cell outside the table yields null.
			if (row >= 0 && col >= 0 && col % 2 == 0 && col < t.getColumnCount() && row < t.getRowCount()) {
				int fid = Tools.uniInt(t.getIDValueAt(row, col + 1));
				if (fid > 0 && mdata != null) {
					for (FieldMeta m : mdata) {
						if (m.getFieldId() == fid) {
							return m;
						}
					}
				}
			}
		}
		return null;
	}
	private EclipseTable getSelectedTable() {
		EclipseTable t = null;
		if (tabs.getSelectedIndex() == PROCESS) {
			t = processTable;
		} else if (tabs.getSelectedIndex() == PRODUCT) {
			t = productTable;
		} else if (tabs.getSelectedIndex() == HEADER) {
			t = headerTable;
		}
		return t;
	}
	/**
	 * Searches every cell from column 1 onward for the field's id and selects the name cell to its
	 * left. The break leaves only the inner loop, so the search continues on later rows. A null
	 * field means there is nothing to select.
	 */
	private void reselect(FieldMeta f, EclipseTable t) {
		if (f == null) return;
		for (int i = 0; i < t.getRowCount(); i++) {
			for (int j = 1; j < t.getColumnCount(); j++) {
				if (Tools.uniInt(t.getIDValueAt(i, j)) == f.getFieldId()) {
					System.out.println("reselect");
					t.selectCellAt(i, j-1);
					break;
				}
			}
		}
	}
	/**
	 * All three tables are rebuilt from their placed lists, so this needs every panel to have been
	 * created. The field is then reselected in whichever table still shows it, which after a
	 * remove is none.
	 */
	private void redisplay(FieldMeta reselect) {
		processTable.setData(getTableData(designData.getProcessLayoutColumn(), designData.getOnProcessItems()));
		productTable.setData(getTableData(designData.getProductLayoutColumn(), designData.getOnProductItems()));
		headerTable.setData(getTableData(designData.getHeaderLayoutColumn(), designData.getOnHeaderItems()));
		reselect(reselect, processTable);
		reselect(reselect, headerTable);
		reselect(reselect, productTable);
	}
	/**
	 * Moves the selected placed field back to the available side. Both the list model and
	 * designData's available list are updated, because DListModel holds its own copy of the
	 * entries.
	 */
	private void removeSelectedField() {
		FieldMeta fm = getField(-1);
		if (tabs.getSelectedIndex() == PROCESS) {
			if (fm != null) {
				((DListModel)processList.getModel()).addElement(fm);
				designData.getAvailProcessItems().add(fm);
				designData.getOnProcessItems().remove(fm);
			}
		} else if (tabs.getSelectedIndex() == PRODUCT) {
			if (fm != null) {
				((DListModel)productList.getModel()).addElement(fm);
				designData.getAvailProductItems().add(fm);
				designData.getOnProductItems().remove(fm);
			}
		} else if (tabs.getSelectedIndex() == HEADER) {
			if (fm != null) {
				((DListModel)headerList.getModel()).addElement(fm);
				designData.getAvailHeaderItems().add(fm);
				designData.getOnHeaderItems().remove(fm);
			}
		}
		redisplay(fm);
	}
	/**
	 * Appends the selected available field to the end of the placed list, so it fills the last
	 * slot of the layout and is reselected there by redisplay.
	 */
	private void addSelectedAvailField() {
		FieldMeta fm = null;
		if (tabs.getSelectedIndex() == PROCESS) {
			fm = (FieldMeta)processList.getSelectedValue();
			if (fm != null) {
				((DListModel)processList.getModel()).removeElement(fm);
				designData.getAvailProcessItems().remove(fm);
				designData.getOnProcessItems().add(fm);
			}
		} else if (tabs.getSelectedIndex() == PRODUCT) {
			fm = (FieldMeta)productList.getSelectedValue();
			if (fm != null) {
				((DListModel)productList.getModel()).removeElement(fm);
				designData.getAvailProductItems().remove(fm);
				designData.getOnProductItems().add(fm);
			}
		} else if (tabs.getSelectedIndex() == HEADER) {
			fm = (FieldMeta)headerList.getSelectedValue();
			if (fm != null) {
				((DListModel)headerList.getModel()).removeElement(fm);
				designData.getAvailHeaderItems().remove(fm);
				designData.getOnHeaderItems().add(fm);
			}
		}
		redisplay(fm);
	}
	/**
	 * Each arrow command maps to a getField direction: up 0, down 1, left 2, right 3.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("left")) {
			swapField(2);
			changed = true;
		} else if (e.getActionCommand().equals("right")) {
			swapField(3);
			changed = true;
		} else if (e.getActionCommand().equals("up")) {
			swapField(0);
			changed = true;
		} else if (e.getActionCommand().equals("down")) {
			swapField(1);
			changed = true;
		} else if (e.getActionCommand().equals("add")) {
			addSelectedAvailField();
			changed = true;
		} else if (e.getActionCommand().equals("remove")) {
			removeSelectedField();
			changed = true;
		} else if (e.getActionCommand().equals("Delete Your Settings")) {
			delete(false);
		} else if (e.getActionCommand().equals("Delete Company Settings")) {
			delete(true);
		} else if (e.getActionCommand().equals("Exit")) {
			closeWindow();
		}
	}
	/**
	 * Fills the layout column by column: every column gets size / cols entries and the first also
	 * takes the remainder. With 7 fields and 3 columns, brk is 2 and rmn is 1, so column one holds
	 * fields 0-2 on rows 1-3, and the other two columns hold fields 3-4 and 5-6 on rows 1-2. Names
	 * go to positions 1, 3, 5 and each id to the position after its name.
	 */
	EDynArray getTableData(int cols, List<FieldMeta> list) {
		EDynArray e = new EDynArray();
		int brk = (list.size() / cols);
		int rmn = list.size() % cols;
		int idex = 1, row = 1, where = 0;
		for (int j = 0; j < cols; j++) {
			int num = brk;
			if (j == 0) num += rmn;
			for (int i = 0; i < num; i++) {
				e.set(row, idex, list.get(where).getName());
				e.set(row, idex + 1, list.get(where).getFieldId());
				where++;
				row++;
			}
			row = 1;
			idex += 2;
		}
		return e;
	}
	protected JPanel createFieldMove() {
		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
		EButton b = new EButton("mleft", ImageLoader.getImageIcon("arrow_left.png"));
		b.addActionListener(this);
		b.setActionCommand("left");
		p.add(b);
		b = new EButton("mright", ImageLoader.getImageIcon("arrow_right.png"));
		b.setActionCommand("right");
		b.addActionListener(this);
		p.add(b);
		b = new EButton("mup", ImageLoader.getImageIcon("arrow_up.png"));
		b.setActionCommand("up");
		b.addActionListener(this);
		p.add(b);
		b = new EButton("mdown", ImageLoader.getImageIcon("arrow_down.png"));
		b.addActionListener(this);
		b.setActionCommand("down");
		p.add(b);
		return p;
	}
	/**
	 * The right arrow (add) sits above the left arrow (remove); both report to actionPerformed.
	 */
	protected JPanel createMovePanel() {
		EButton left = new EButton("left", ImageLoader.getImageIcon("arrow_left.png"));
		left.setActionCommand("remove");
		left.addActionListener(this);
		EButton right = new EButton("right", ImageLoader.getImageIcon("arrow_right.png"));
		right.setActionCommand("add");
		right.addActionListener(this);
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		gc.gridx = 0; gc.gridy = 0; gc.weightx = 0; gc.gridwidth = 0;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.CENTER;
		p.add(right, gc);
		gc.gridy++;
		p.add(left, gc);
		return p;
	}
	
	/**
	 * Editing a name cell renames the field at that exact cell; getField returns null for id
	 * columns and empty slots, so those edits are ignored.
	 */
	public void inputValueChanged(TableInputChangeEvent e) {
		FieldMeta fm = getField(e.getRow(), e.getColumn());
		if (fm != null) {
			fm.setName(e.getNewID());
			changed = true;
		}
	}
	
	/**
	 * type must be PROCESS, PRODUCT or HEADER. Each case creates that tab's list and table fields,
	 * which later methods rely on. It places the available list and move buttons on the west, the
	 * placed-field table in the center and the arrow buttons along the bottom. Any other type
	 * returns an empty panel.
	 */
	protected TabPanel createPanel(int type) {
		TabPanel p = new TabPanel(this);
		p.setLayout(new BorderLayout());
		JScrollPane jp, jtp;
		JPanel mp;
		switch (type) {
			case 0:
				processList = new EList(new DListModel(designData.getAvailProcessItems()));
				processList.setFixedCellWidth(200);
				processTable = createTable(designData.getProcessLayoutColumn());
				processTable.setData(getTableData(designData.getProcessLayoutColumn(), designData.getOnProcessItems()));
				jp = new JScrollPane(processList);
				jp.setBorder(BorderFactory.createTitledBorder("Available Process Fields"));
				mp = new JPanel(new BorderLayout());
				mp.add(jp, BorderLayout.CENTER); mp.add(createMovePanel(), BorderLayout.EAST);
				p.add(mp, BorderLayout.WEST);
				jtp = (JScrollPane)processTable.getScrollContainer();
				jtp.setBorder(BorderFactory.createTitledBorder("Process Fields On Work Order Entry"));
				p.add(jtp, BorderLayout.CENTER);
				p.add(createFieldMove(), BorderLayout.SOUTH);
				break;
			case 1:
				productList = new EList(new DListModel(designData.getAvailProductItems()));
				productList.setFixedCellWidth(200);
				productTable = createTable(designData.getProductLayoutColumn());
				productTable.setData(getTableData(designData.getProductLayoutColumn(), designData.getOnProductItems()));
				jp = new JScrollPane(productList);
				jp.setBorder(BorderFactory.createTitledBorder("Available Process Fields"));
				mp = new JPanel(new BorderLayout());
				mp.add(jp, BorderLayout.CENTER); mp.add(createMovePanel(), BorderLayout.EAST);
				p.add(mp, BorderLayout.WEST);
				jtp = (JScrollPane)productTable.getScrollContainer();
				jtp.setBorder(BorderFactory.createTitledBorder("Product Fields On Work Order Entry"));
				p.add(jtp, BorderLayout.CENTER);
				p.add(createFieldMove(), BorderLayout.SOUTH);
				break;
			case 2:
				headerList = new EList(new DListModel(designData.getAvailHeaderItems()));
				headerList.setFixedCellWidth(200);
				headerTable = createTable(designData.getHeaderLayoutColumn());
				headerTable.setData(getTableData(designData.getHeaderLayoutColumn(), designData.getOnHeaderItems()));
				mp = new JPanel(new BorderLayout());
				jp = new JScrollPane(headerList);
				jp.setBorder(BorderFactory.createTitledBorder("Available Header Fields"));
				mp.add(jp, BorderLayout.CENTER); mp.add(createMovePanel(), BorderLayout.EAST);
				p.add(mp, BorderLayout.WEST);
				jtp = (JScrollPane)headerTable.getScrollContainer();
				jtp.setBorder(BorderFactory.createTitledBorder("Header Fields On Work Order Entry"));
				p.add(jtp, BorderLayout.CENTER);
				p.add(createFieldMove(), BorderLayout.SOUTH);
				break;
		}
		return p;
	}
	/**
	 * col is the number of layout columns; the table gets twice as many, with even ones for names
	 * and odd ones for ids.
	 */
	private EclipseTable createTable(int col) {
		EclipseTableColumn[] cols = new EclipseTableColumn[col * 2];
		for (int i = 0; i < col * 2; i++) {
			if (i % 2 == 0) {
				cols[i] = TableColumnFactory.createInputTableColumn("", null, -1, true, false, true, 12);
			} else {
				cols[i] = TableColumnFactory.createReadOnlyColumn("", false, 12);
				// Id cells holding a positive id are blanked and given a text field's border, so
				// the id itself is never shown.
				cols[i].setCellRenderer(new DefaultTableCellRenderer() {						
					public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
						JLabel l = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
						l.setOpaque(true);
						l.setBackground(Color.white);
						if (Tools.uniInt(value) > 0) {
							l.setText("");
							l.setBorder(new JTextField().getBorder());
						}
						return l;
					}
					
				});
			}
		}
		EclipseTable table = new EclipseTable(cols, false, false);
		table.addTableInputChangeListener(this);				
		table.setShowGrid(false);
		table.setDoAlternateRowColoring(false);
		table.setSearchTableEnabled(false);
		table.setGraphEnabled(false);
		// A name cell is editable only when its slot holds a field, meaning the id to its right is
		// positive. Odd columns pass this check but were created read-only.
		table.setEditabilityVerifier(new EditabilityVerifier() {
			public boolean verifyEditability(int row, int col) {
				if (col % 2 == 0 && Tools.uniInt(table.getIDValueAt(row, col + 1)) <= 0) return false;
				return true;
			}			
		});
		return table;
	}
	/**
	 * Copies the given FieldMeta entries into a new Swing list model. Later changes to the source
	 * list are not reflected, so callers update both.
	 */
	private static class DListModel extends DefaultListModel{
		public DListModel(List<FieldMeta> list) {
			for (FieldMeta f : list) {
				addElement(f);
			}
		}
	}
	/**
	 * company selects the shared record key; otherwise the key is prefixed with the user id and
	 * "~". After a confirmed delete, field names are reverted and changed is cleared, so closing
	 * does not prompt to save.
	 */
	protected void delete(boolean company) {
		String id = "$$WIP$DESIGN$$";
		String msg = "Are you sure you want to delete The Company's Work Order Entry Settings?";
		if (!company){
			id = EclipseSession.getUserID()+"~$$WIP$DESIGN$$";
			msg = "Are you sure you want to delete Your's Work Order Entry Settings?";
		}
		int opt = EclipseOptionPane.showConfirmDialog("c1", this, msg, "Delete Confirmation", EclipseOptionPane.YES_NO_OPTION);
		if (opt == EclipseOptionPane.YES_OPTION) {
			Tools.deleteRecord("WORK.MISC", id);
			fieldMap.revertOriginalName();
			changed = false;
			closeWindow();
		}		
	}
	public String getTitle() {
		return "Work Order Entry Screen Settings";
	}
	/**
	 * Position 1 holds the three layout column counts. Positions 2, 3 and 4 hold one entry per
	 * placed process, product and header field, in display order, with the id first and the name
	 * second. Position 5 holds an update note with the user and time.
	 */
	public void save(String id) {
		EDynArray data = new EDynArray();
		data.set(1,1,designData.getProcessLayoutColumn());
		data.set(1,2,designData.getProductLayoutColumn());
		data.set(1,3,designData.getHeaderLayoutColumn());
		
		int i = 1;
		for (FieldMeta f : designData.getOnProcessItems()) {			
			data.set(2, i, 1, f.getFieldId());
			data.set(2, i, 2, f.getName());
			i++;
		}
		i = 1;
		for (FieldMeta f : designData.getOnProductItems()) {
			data.set(3, i, 1, f.getFieldId());
			data.set(3, i, 2, f.getName());
			i++;
		}
		i = 1;
		for (FieldMeta f : designData.getOnHeaderItems()) {
			data.set(4, i, 1, f.getFieldId());
			data.set(4, i, 2, f.getName());
			i++;
		}	
		
		data.set(5, "Updated by: "+ EclipseSession.getUserID() + " on " + new Date());
		Tools.writeRecord("WORK.MISC", id, data);
	}
	/**
	 * Options are indexed in array order: 0 saves under the user's key, 1 under the company key, 2
	 * closes without saving, and 3 keeps the window open. Any other result also allows the close.
	 */
	public boolean windowCloseAllowed() {
		if (changed) {
			String msg = "Changes have been made. Do you want to save it for YOU or for YOUR COMPANY?";
			int op = EclipseOptionPane.showOptionDialog("h1", this, msg,
					"Save Work Order Entry Design", EclipseOptionPane.QUESTION_MESSAGE, 
					new String[] {"Save for You", "Save for Company", "Do not Save", "Cancel"}, 0);
			if (op == 3) return false;
			else if (op == 2) return true; // don't save
			else if (op == 1) { // save for Company
				save("$$WIP$DESIGN$$");
				return true;
			} else if (op == 0) { // save for YOU
				save(EclipseSession.getUserID()+"~$$WIP$DESIGN$$");
				return true;
			}
		}
		return true;
	}
}
