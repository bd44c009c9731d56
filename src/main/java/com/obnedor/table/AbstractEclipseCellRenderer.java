/*
 * Renders a table cell as a panel whose GridBag row holds a text label, two normally hidden help
 * buttons and any installed field icons. getTableCellRendererComponent records the table, row and
 * column, lets the subclass fill the text through setEditorValue, then chooses font style, colors,
 * border and which buttons or icons show. mouseReleased reads that recorded row and column and
 * fires a help action only when the release hits a visible button and the previous release was
 * recorded on the same cell. Cells marked through setDefaultValueAt draw in italic and medium
 * gray. The label's UI centers text vertically against the row height captured by the last render.
 */
package com.obnedor.table;

import com.obnedor.EDynArray;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.inputs.AbstractFieldIcon;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicLabelUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

abstract public class AbstractEclipseCellRenderer extends JPanel implements EclipseCellRenderer, TableCellRenderer, MouseListener
{
	/**
	 * Captured at the end of each render and read by recalcY when the label paints its text.
	 */
	protected int dflt_row_height;
	protected InputField.InputFieldButton button;
	protected InputField.InputFieldButton multi_button;
	protected EclipseTable table;
	/**
	 * row and col are the cell of the last render, not of any mouse event; mouseReleased compares
	 * them with old_row and old_col.
	 */
	protected int row;
	protected int col;
	/**
	 * Cell recorded by the previous mouse release; -1 means none yet, so the first release can
	 * never fire a help action.
	 */
	protected int old_row = -1;
	protected int old_col = -1;
	protected boolean is_masked = false;
	protected JPanel panel;
	/**
	 * Grid column of the last component added to panel: 2 after the constructor (label 0, button
	 * 1, multi button 2).
	 */
	protected int gc_comp = 0;
	protected HashMap<AbstractFieldIcon, JLabel> field_icons = new HashMap<>();
	/**
	 * Each Point stores x as the row and y as the column, not screen coordinates.
	 */
	protected ArrayList<Point> default_points = new ArrayList<>();
	protected JLabel label;
	protected Border noFocusBorder;
	protected Border inactive_border;
	/**
	 * Foreground for default-valued cells, except in a cell that is selected and focused.
	 */
	protected Color medium_gray = new Color(80, 80, 80);
	public static final Icon branch_icon = ImageLoader.getImageIcon("Branch.gif");
	public static final Icon date_icon = ImageLoader.getImageIcon("calendar.gif");
	public static final Icon multi_icon = ImageLoader.getImageIcon("multi_icon.gif");

	private static final Logger LOGGER = Logger.getLogger(AbstractEclipseCellRenderer.class);

	public AbstractEclipseCellRenderer()
	{
		noFocusBorder = BorderFactory.createEmptyBorder(2,2,2,2);
		setLayout(new BorderLayout());
		//the button, multi button and label only paint for the renderer, so layout and repaint requests are ignored
		button = new InputField.InputFieldButton("cellRendererButton")
		{
			@Override
			public void validate(){}
			@Override
			public void revalidate(){}
			@Override
			public void repaint(long tm, int x, int y, int width, int height){}
			@Override
			public void repaint(Rectangle r){}
		};
		multi_button = new InputField.InputFieldButton("cellRendererMultiButton")
		{
			@Override
			public void validate(){}
			@Override
			public void revalidate(){}
			@Override
			public void repaint(long tm, int x, int y, int width, int height){}
			@Override
			public void repaint(Rectangle r){}
		};
		label = new JLabel()
		{
			@Override
			public void validate(){}
			@Override
			public void revalidate(){}
			@Override
			public void repaint(long tm, int x, int y, int width, int height){}
			@Override
			public void repaint(Rectangle r){}
		};
		button.setVisible(false);
		multi_button.setVisible(false);
		label.setUI(new AbstractEclipseCellRendererUI());
		label.setOpaque(true);
		panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		panel.setOpaque(true);
		GridBagConstraints gc = new GridBagConstraints();
		// The label fills column 0 and takes all extra width (weightx 1), so the buttons and icons
		// keep their preferred size at the right.
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.insets = new Insets(0,0,0,0);
		gc.gridwidth = 1;
		gc.weightx = 1.0;
		gc.weighty = 1.0;
		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridheight = GridBagConstraints.RELATIVE;
		gc.fill = GridBagConstraints.BOTH;
		panel.add(label,gc);
		gc.weightx = 0.0;
		gc_comp = 1;
		gc.gridx = gc_comp;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.WEST;
		panel.add(button,gc);
		gc_comp++;
		gc.gridx = gc_comp;
		panel.add(multi_button,gc);
		setLayout(new BorderLayout());
		add(panel,BorderLayout.CENTER);
	}

	/**
	 * Masking wins over the value; a null value shows as empty text.
	 */
	protected void setValue(Object value)
	{
		if (isMasked()) {
			label.setText("***");
		}
		else {
			label.setText((value == null)? "" : value.toString());
		}
	}

	public void setText(Object text)
	{
		if (isMasked()) {
			label.setText("***");
		}
		else {
			label.setText(text.toString());
		}
	}

	public void setText(String text) {
		if (isMasked()) {
			label.setText("***");
		}
		else {
			label.setText(text);
		}
	}

	/**
	 * JPanel's constructor also calls updateUI, so this panel never installs a look-and-feel
	 * delegate of its own.
	 */
	@Override
	public void updateUI() {
		//do nothing
	}

	public void setHorizontalAlignment(int alignment) {
		label.setHorizontalAlignment(alignment);
	}

	public void setVerticalAlignment(int alignment) {
		label.setVerticalAlignment(alignment);
	}

	abstract protected void setEditorValue(EDynArray value);

	/**
	 * Used only for a cell that is selected but not focused.
	 */
	public void setCellBorder(Border border) {
		inactive_border = border;
	}

	/**
	 * Icons with no image are ignored. gc_comp rises twice per icon, so with gc_comp at 2 the
	 * first icon lands at gridx 4; each icon label starts hidden until updateFieldIcons shows it.
	 */
	public void installFieldIcon(AbstractFieldIcon fieldImage)
	{
		ImageIcon imgIcon = fieldImage.getImageIcon();
		if(imgIcon!=null)
		{
			JLabel iconLabel = new JLabel(imgIcon);
			iconLabel.setPreferredSize(new Dimension(16, 16));
			gc_comp++;
			GridBagConstraints gc = new GridBagConstraints();
			gc.insets = new Insets(0, 0, 0, 0);
			gc.gridwidth = 1;
			gc.weighty = 1.0;
			gc.gridy = 0;
			gc.gridheight = GridBagConstraints.RELATIVE;
			gc.weightx = 0.0;
			gc_comp++;
			gc.gridx = gc_comp;
			gc.fill = GridBagConstraints.NONE;
			gc.anchor = GridBagConstraints.WEST;
			panel.add(iconLabel,gc);
			iconLabel.setVisible(false);
			field_icons.put(fieldImage,iconLabel);
		}
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
	{
        //if this is an eclipse table then we can get some more info - otherwise
        //it is okay to work with any table - like nested tables for use in the context search
		if (table instanceof EclipseTable) {
			// Only an EclipseTable replaces this.table, so with any other table it still holds the
			// last EclipseTable rendered, or null.
			this.table = (EclipseTable)table;
		}
		this.row = row;
		this.col = col;
		// Cleared wherever a help button may appear; it hides all field icons at the end of the
		// method.
		boolean field_icon_ok = true;
		button.setVisible(false);
		multi_button.setVisible(false);
		//create the table value
		EDynArray table_value = new EDynArray("");
		if (value != null) {
			table_value.setValue(value.toString());
		}
		//set masking for the text in the cell
		if (this.table != null) {
			TableColumnModel model = this.table.getColumnModel();
			if (model != null && model instanceof EclipseTableColumnModel) {
				TableColumn tcol = ((EclipseTableColumnModel)model).getColumnAbsolute(col);
				if (tcol != null && tcol instanceof EclipseTableColumn) {
					EclipseTableColumn column = (EclipseTableColumn)tcol;
					setMasked(column.isMasked());
				}
			}
		}
		//allow the extending class to set the value on the component (calls setText/Value)
		setEditorValue(table_value);

		boolean is_default = false;
		// Bold when Tools.uniBoolean accepts the sub-value at 1,1,3; otherwise italic for cells
		// listed in default_points and plain for all others. deriveFont replaces the style on
		// every render.
		if (!Tools.uniBoolean(table_value.get(1,1,3).toString())) {
			for (Point point : default_points) {
				if (point.x == row && point.y == col) {
					is_default = true;
					break;
				}
			}
			if (is_default) {
				label.setFont(label.getFont().deriveFont(Font.ITALIC));
			}
			else {
				label.setFont(label.getFont().deriveFont(Font.PLAIN));
			}
		}
		else {
			label.setFont(label.getFont().deriveFont(Font.BOLD));
		}

        //use the table's row color
		Color row_color = java.awt.Color.white;
        try
        {
            // For other tables the plain background is used; if the lookup throws, the row color
            // stays white.
            row_color = table instanceof EclipseTable ? ((EclipseTable)table).getRowColor(row): table.getBackground();
        }
        catch(Exception ex)
        {
            LOGGER.error("Failed to set eclipse table row coloring.",ex);
		}
		if(isSelected)
		{
			// A focused selected cell takes the row color instead of the selection color, so the
			// highlight applied below for editable cells stands out.
			if(hasFocus)
			{
				label.setBackground(row_color);
				panel.setBackground(row_color);
				// noFocusBorder is rebuilt on every render as a 2-pixel line in the background
				// color, so it blends into the cell.
				noFocusBorder = BorderFactory.createLineBorder(row_color,2);
				label.setForeground(table.getForeground());
			}
			else {
				label.setBackground(table.getSelectionBackground());
				panel.setBackground(table.getSelectionBackground());
				noFocusBorder = BorderFactory.createLineBorder(table.getSelectionBackground(),2);
				if (is_default) {
					label.setForeground(medium_gray);
				}
				else {
					label.setForeground(table.getSelectionForeground());
				}
			}
		}
		else {
			label.setBackground(row_color);
			panel.setBackground(row_color);
			noFocusBorder = BorderFactory.createLineBorder(row_color,2);
			if (is_default) {
				label.setForeground(medium_gray);
			}
			else {
				label.setForeground(table.getForeground());
			}
		}
		Color cur_color = label.getBackground();
		if(hasFocus)
		{
			// The look-and-feel highlight border is used when defined; otherwise a 2-pixel line in
			// CellBorderColor.
			Border active_border = UIManager.getBorder("InputField.highlightBorder");
			if (active_border != null) {
				setBorder(active_border);
			}
			else {
				Border cell_border = BorderFactory.createLineBorder(UIManager.getColor("CellBorderColor"),2);
				setBorder(cell_border);
			}
			// Help values: 1 shows the help button, 2 shows both buttons, 3 shows the multi button
			// only, 0 shows none. Field icons are hidden here even when the value is 0.
			if(table.isCellEditable(row,col))
			{
				label.setBackground(UIManager.getColor("InputField.highlight"));
				panel.setBackground(UIManager.getColor("InputField.highlight"));
				//set the help icon
				int help_value = getHelpIcon(this.table,row,col);
				if (help_value == 1) {
					button.setVisible(true);
				}
				else if (help_value == 2) {
					button.setVisible(true);
					multi_button.setVisible(true);
				}
				else if (help_value == 3) {
					multi_button.setVisible(true);
				}
				field_icon_ok = false;
			}
		}
		else
		{
			if (isSelected && inactive_border != null) {
				setBorder(inactive_border);
			} else {
				setBorder(noFocusBorder);
			}
			label.setBackground(cur_color);
			button.setVisible(false);
			multi_button.setVisible(false);
		}
		// The selected cell of an unfocused table gets the inactive border, replacing any border
		// set above, and shows its buttons again only if the cell is editable.
		if (table.getSelectedColumn() == col && table.getSelectedRow() == row && !table.hasFocus()) {
			//mark the selected cell of a table that does not have the focus
			Border inactive_border = BorderFactory.createLineBorder(UIManager.getColor("InactiveCellBorderColor"),2);
			setBorder(inactive_border);
			int help_value = getHelpIcon(this.table,row,col);
			if (help_value == 1 && table.isCellEditable(row,col))
			{
				button.setVisible(true);
				field_icon_ok = false;
			}
			else if (help_value == 2 && table.isCellEditable(row,col))
			{
				button.setVisible(true);
				multi_button.setVisible(true);
				field_icon_ok = false;
			}
			else if (help_value == 3 && table.isCellEditable(row,col))
			{
				multi_button.setVisible(true);
				field_icon_ok = false;
			}
		}
		// Icons show only when no branch above cleared field_icon_ok.
		updateFieldIcons(!field_icon_ok,row,col);
		dflt_row_height = table.getRowHeight();
		return this;
	}

	protected void setMasked(boolean masked) {
		is_masked = masked;
	}

	protected boolean isMasked() {
		return is_masked;
	}

	/**
	 * Each icon decides its own visibility from the model column, found by looking up the view
	 * column's name in the EclipseTableModel; force_hide or a null table hides every icon.
	 */
	protected void updateFieldIcons(boolean force_hide, int row, int col)
	{
		Set<AbstractFieldIcon> keys = field_icons.keySet();
		for(AbstractFieldIcon icon:keys)
		{
			JLabel label = field_icons.get(icon);
			if((!force_hide) && (table!=null))
			{
				label.setVisible((icon.displayImage(table,row,((EclipseTableModel)table.getModel()).findColumn(table.getColumnName(col)))));
			}
			else
			{
				label.setVisible(false);

			}
		}
	}

	public void mouseClicked(MouseEvent e)
	{
		//do nothing
	}

	/**
	 * The strict comparisons leave each button's edge pixels outside the hit area. For example, a
	 * release on cell (3,2) records old_row 3 and old_col 2; a later release on the visible help
	 * button while the last render is still (3,2) calls fireAutomaticHelpAction(3,2).
	 */
	public void mouseReleased(MouseEvent e)
	{
		//handle the mouse press based on whether the button or multi_button is hit
		if (table != null)
		{
			Rectangle button_bounds = button.getBounds();
			Rectangle multi_button_bounds = multi_button.getBounds();
			int x = e.getPoint().x;
			int y = e.getPoint().y;
			if (button.isVisible() && ((x > button_bounds.x && x < button_bounds.x+button_bounds.width) && (y > button_bounds.y && y < button_bounds.y+button_bounds.height)) && old_row == row && old_col == col)
			{
				table.fireAutomaticHelpAction(row,col);
			}
			else if (multi_button.isVisible() && ((x > multi_button_bounds.x && x < multi_button_bounds.x+multi_button_bounds.width) && (y > multi_button_bounds.y && y < multi_button_bounds.y+multi_button_bounds.height)) && old_row == row && old_col == col)
			{
				table.fireAutomaticSecondaryHelpAction(row,col);
			}
			old_row = row;
			old_col = col;
		}
	}

	public void mousePressed(MouseEvent e){}

	public void mouseEntered(MouseEvent e){}

	public void mouseExited(MouseEvent e){}

	protected class AbstractEclipseCellRendererUI extends BasicLabelUI
	{
		private Insets cell_insets;

		@Override
		protected void paintDisabledText(JLabel l, Graphics g, String s, int textX, int textY)
		{
			super.paintDisabledText(l, g, s, textX, recalcY(l));
		}

		@Override
		protected void paintEnabledText(JLabel l, Graphics g, String s,int textX, int textY)
		{
			super.paintEnabledText(l, g, s, textX, recalcY(l));
		}

		/**
		 * Ignores the textY it is given. Example: row height 20, insets 2 and 2 give cell_height
		 * 16; with font height 14 and ascent 11 the baseline is (16-14)/2+11 = 12.
		 */
		private int recalcY(JLabel l)
		{
			// Passing the last Insets back lets getInsets fill that object again on each paint.
			cell_insets = AbstractEclipseCellRenderer.this.getInsets(cell_insets);
			FontMetrics fm = l.getFontMetrics( l.getFont());
			int cell_height = dflt_row_height - (cell_insets.top + cell_insets.bottom);
			return (cell_height - fm.getHeight()) / 2 + fm.getAscent();
		}
	}

	/**
	 * Returns the help value used by the renderer and, as a side effect, sets the icons both
	 * buttons will show. Branch and date renderers always return 1; display renderers derive the
	 * value from their column's InputField editor.
	 */
	protected int getHelpIcon(JTable table, int row, int col)
	{
		if (this instanceof EclipseBranchRenderer) {
			button.setIcon(branch_icon);
			return 1;
		}
		if (this instanceof EclipseDateRenderer) {
			button.setIcon(date_icon);
			return 1;
		}
		if (this instanceof EclipseDisplayRenderer) {
			try {
				//get the table column
				EclipseTableColumn column = (EclipseTableColumn)table.getColumnModel().getColumn(col);
				//get the editor for this column
				AbstractEclipseCellEditor editor = (AbstractEclipseCellEditor)column.getCellEditor();
				if (editor != null) {
					InputField field = (InputField)editor.getEditor();
					Validation validation = field.getValidation();
					int help_value = 0;
					// && binds tighter than ||, so this is true when the validation is not null
					// and either its string is non-empty or it has a button.
					if (validation != null && !validation.getValidationString().equals("") || validation != null && validation.hasButton()) {
						button.setIcon(InputField.QUESTION_ICON);
						help_value = 1;
					}
					if (field.allowsMultiples()) {
						multi_button.setIcon(multi_icon);
						// A field that has both a validation button and multiples gets 2; one with
						// multiples alone gets 3.
						if (help_value == 1) {
							help_value = 2;
						}
						else {
							help_value = 3;
						}
					}
					if (help_value > 0) {
						return help_value;
					}
				}
			}
			catch(Exception e){
              // Any failure while looking up the column or editor is logged, and the method falls
              // through to clear both icons and return 0.
              LOGGER.error("Failed to validate column data.",e);
            }
		}
		button.setIcon(null);
		multi_button.setIcon(null);
		return 0;
	}

	public JLabel getTextLabel() {
		return label;
	}

	/**
	 * Adding skips cells already listed, so each cell appears at most once; clearing removes that
	 * single entry and does nothing if the cell is not listed.
	 */
	public void setDefaultValueAt(int row, int col, boolean is_default) {
		if (is_default) {
			boolean found = false;
			for (Point point : default_points) {
				if (point.x == row && point.y == col) {
					found = true;
					break;
				}
			}
			if (!found) {
				default_points.add(new Point(row, col));
			}
		}
		else {
			int found = -1;
			int ct = -1;
			for (Point point : default_points) {
				ct++;
				if (point.x == row && point.y == col) {
					found = ct;
					break;
				}
			}
			if (found >= 0) {
				default_points.remove(found);
			}
		}
	}
}
