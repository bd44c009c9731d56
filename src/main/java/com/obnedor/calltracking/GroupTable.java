package com.obnedor.calltracking;

import com.obnedor.EDynArray;
import com.obnedor.EPrintable;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseListener;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The availability grid of a group schedule: a title line, a header row with the days, and a row
 * for each user of the group with a cell for each day. A cell with trackers scheduled is an
 * {@link AssignmentComponent} whose id holds the tracker ids (attribute 1) and their display
 * texts (attribute 2); the group schedule screen, its mouse listener, offers them on a double
 * click. The grid carries its own headers, so it prints and saves as an image whole.
 * Data (from UD.JT.GROUP.SCHEDULE), attribute u for user u: users value 1 the user id, value 2
 * the name (the id when empty); days value d the trackers scheduled on day d (subvalues); avail
 * value d the user's availability that day, shown in the cell. num_days columns are shown, the
 * first being the internal date start.
 */
public class GroupTable extends JPanel implements EPrintable {
	private static final long serialVersionUID = 1L;

	private static final Color GRID_COLOR = new Color(200, 200, 200);
	private static final Color HEADER_COLOR = new Color(230, 230, 230);
	private static final Color ASSIGNMENT_COLOR = new Color(180, 205, 240);

	private final MouseListener listener;
	private final JLabel title_label = new JLabel("", SwingConstants.LEFT);

	private int num_rows = 0;
	private int num_days = 0;
	private int user_w = 0;
	private int cell_w = 0;
	private int row_h = 0;

	public GroupTable(GroupSchedule parent) {
		super(null);
		this.listener = parent;
		setOpaque(true);
		setBackground(Color.white);
		title_label.setFont(title_label.getFont().deriveFont(Font.BOLD));
		title_label.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
		// room for a week of a few users until data is set
		FontMetrics fm = getFontMetrics(getFont());
		setPreferredSize(new Dimension(8 * (fm.stringWidth("Wed 12/31") + 8), 10 * (fm.getHeight() + 6)));
	}

	public void setTitle(String title) {
		title_label.setText(title);
		layoutTitle();
		repaint();
	}

	public void setData(EDynArray users, EDynArray days, EDynArray avail, int num_days, String start) {
		removeAll();

		FontMetrics fm = getFontMetrics(getFont());
		row_h = fm.getHeight() + 6;
		cell_w = fm.stringWidth("Wed 12/31") + 8;
		int start_day = Tools.uniInt(start);

		this.num_days = Math.max(0, num_days);
		num_rows = users.toString().equals("") ? 0 : users.dcount();

		user_w = fm.stringWidth("User") + 8;
		for (int u = 1; u <= num_rows; u++)
			user_w = Math.max(user_w, fm.stringWidth(userText(users, u)) + 8);

		add(title_label);

		// Header row.
		int y = row_h;
		JLabel user_header = new JLabel("User");
		user_header.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
		user_header.setBounds(0, y, user_w, row_h);
		add(user_header);
		SimpleDateFormat fmt = new SimpleDateFormat("EEE M/d");
		for (int d = 0; d < this.num_days; d++) {
			String txt = fmt.format(ToolsDateTime.convertDateEclipseToJava(Integer.toString(start_day + d)));
			JLabel day_label = new JLabel(txt, SwingConstants.CENTER);
			day_label.setBounds(user_w + d * cell_w, y, cell_w, row_h);
			add(day_label);
		}

		// A row per user.
		for (int u = 1; u <= num_rows; u++) {
			y = (u + 1) * row_h;
			JLabel user_label = new JLabel(userText(users, u));
			user_label.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
			user_label.setBounds(0, y, user_w, row_h);
			add(user_label);
			for (int d = 1; d <= this.num_days; d++) {
				String text = avail.get(u, d).toString();
				String trackers = days.get(u, d).toString();
				JLabel cell;
				if (trackers.equals("")) {
					cell = new JLabel(text, SwingConstants.CENTER);
				} else {
					// Attribute 1 the tracker ids, attribute 2 the texts the picker shows.
					String ids = Tools.raise(trackers);
					cell = new AssignmentComponent(ids + "\u00fe" + ids, text);
					cell.setHorizontalAlignment(SwingConstants.CENTER);
					cell.setBackground(ASSIGNMENT_COLOR);
					cell.setToolTipText(ids.replace('\u00fd', ' '));
					cell.addMouseListener(listener);
				}
				cell.setBounds(user_w + (d - 1) * cell_w + 1, y + 1, cell_w - 2, row_h - 2);
				add(cell);
			}
		}

		Dimension size = getPrintDimension();
		setPreferredSize(size);
		setSize(size);
		layoutTitle();
		revalidate();
		repaint();
	}

	private static String userText(EDynArray users, int u) {
		String name = users.get(u, 2).toString();
		return name.equals("") ? users.get(u, 1).toString() : name;
	}

	private void layoutTitle() {
		FontMetrics fm = getFontMetrics(title_label.getFont());
		int w = Math.max(getPrintDimension().width, fm.stringWidth(title_label.getText()) + 8);
		title_label.setBounds(0, 0, w, row_h == 0 ? fm.getHeight() + 6 : row_h);
	}

	/**
	 * The whole grid: title and header rows, a row per user, the user column and a column per day.
	 */
	@Override
	public Dimension getPrintDimension() {
		FontMetrics fm = getFontMetrics(title_label.getFont());
		int w = Math.max(user_w + num_days * cell_w, fm.stringWidth(title_label.getText()) + 8);
		return new Dimension(w, (num_rows + 2) * row_h);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (row_h == 0)
			return;
		Color sv = g.getColor();
		int grid_w = user_w + num_days * cell_w;
		int grid_bottom = (num_rows + 2) * row_h;
		g.setColor(HEADER_COLOR);
		g.fillRect(0, row_h, grid_w, row_h);
		g.fillRect(0, row_h, user_w, grid_bottom - row_h);
		g.setColor(GRID_COLOR);
		for (int r = 1; r <= num_rows + 2; r++)
			g.drawLine(0, r * row_h - 1, grid_w, r * row_h - 1);
		g.drawLine(user_w - 1, row_h, user_w - 1, grid_bottom);
		for (int d = 1; d <= num_days; d++)
			g.drawLine(user_w + d * cell_w - 1, row_h, user_w + d * cell_w - 1, grid_bottom);
		g.setColor(sv);
	}
}
