package com.obnedor.calltracking;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseListener;
import java.text.SimpleDateFormat;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingConstants;

/**
 * The body of one user's assignment schedule: a row for each assigned tracker and a column for
 * each day from the start date. Each run of consecutive days an assignment is worked on is an
 * {@link AssignmentComponent}; the row header names the tracker and its prerequisite trackers
 * ({@link PrerequisiteComponent}), the column header the days. Both headers are installed on the
 * enclosing scroll pane. Double clicks on assignments and prerequisites go to the schedule
 * screen, which is their mouse listener.
 * Data (from UD.JT.ASSIGN.SCHEDULE), attribute i for assignment i: ids value 1 the assignment id,
 * value 2 its text (the id when empty); prereqs the prerequisite tracker ids (values); days the
 * day numbers worked (values, 0 is the start date). start is the internal date of day 0.
 */
public class AssignmentTable extends JPanel {
	private static final long serialVersionUID = 1L;

	private static final Color GRID_COLOR = new Color(220, 220, 220);
	private static final Color ASSIGNMENT_COLOR = new Color(180, 205, 240);

	private final MouseListener listener;

	private final JPanel row_header = new JPanel(null);
	private final JPanel col_header = new JPanel(null);
	private final JLabel corner = new JLabel("Tracker / Prerequisites");

	private int num_rows = 0;
	private int num_days = 0;

	public AssignmentTable(CallTrackingSchedule parent) {
		super(null);
		this.listener = parent;
		setOpaque(true);
		setBackground(Color.white);
		row_header.setOpaque(true);
		col_header.setOpaque(true);
		corner.setOpaque(true);
		corner.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
		// room for a week of a few trackers until data is set
		FontMetrics fm = getFontMetrics(getFont());
		setPreferredSize(new Dimension(7 * (fm.stringWidth("Wed 12/31") + 8), 10 * (fm.getHeight() + 6)));
	}

	/**
	 * Puts the row and column headers into the scroll pane that shows this table.
	 */
	@Override
	public void addNotify() {
		super.addNotify();
		Container p = getParent();
		if (p instanceof JViewport && p.getParent() instanceof JScrollPane) {
			JScrollPane sp = (JScrollPane) p.getParent();
			sp.setRowHeaderView(row_header);
			sp.setColumnHeaderView(col_header);
			sp.setCorner(JScrollPane.UPPER_LEFT_CORNER, corner);
		}
	}

	public void setData(EDynArray ids, EDynArray prereqs, EDynArray days, String start) {
		removeAll();
		row_header.removeAll();
		col_header.removeAll();

		FontMetrics fm = getFontMetrics(getFont());
		int row_h = fm.getHeight() + 6;
		int cell_w = fm.stringWidth("Wed 12/31") + 8;
		int start_day = Tools.uniInt(start);

		num_rows = ids.toString().equals("") ? 0 : ids.dcount();
		num_days = 0;

		// Row header: tracker id, then its prerequisites side by side.
		int id_w = fm.stringWidth("Tracker") + 8;
		for (int i = 1; i <= num_rows; i++)
			id_w = Math.max(id_w, fm.stringWidth(ids.get(i, 1).toString()) + 8);
		int header_w = Math.max(id_w, fm.stringWidth(corner.getText()) + 8);
		for (int i = 1; i <= num_rows; i++) {
			int y = (i - 1) * row_h;
			JLabel id_label = new JLabel(ids.get(i, 1).toString());
			id_label.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
			id_label.setBounds(0, y, id_w, row_h);
			row_header.add(id_label);

			int x = id_w;
			EDynArray pre = prereqs.get(i);
			int pre_ct = pre.toString().equals("") ? 0 : pre.dcount(1);
			for (int j = 1; j <= pre_ct; j++) {
				String pre_id = pre.get(1, j).toString();
				if (pre_id.equals(""))
					continue;
				PrerequisiteComponent pc = new PrerequisiteComponent(pre_id);
				pc.setForeground(Color.blue);
				pc.addMouseListener(listener);
				int w = fm.stringWidth(pre_id) + 8;
				pc.setBounds(x, y, w, row_h);
				row_header.add(pc);
				x += w;
			}
			header_w = Math.max(header_w, x);
		}

		// Body: one component per run of consecutive days.
		for (int i = 1; i <= num_rows; i++) {
			String id = ids.get(i, 1).toString();
			String text = ids.get(i, 2).toString();
			if (text.equals(""))
				text = id;
			TreeSet<Integer> day_set = new TreeSet<Integer>();
			EDynArray dl = days.get(i);
			int day_ct = dl.toString().equals("") ? 0 : dl.dcount(1);
			for (int j = 1; j <= day_ct; j++) {
				String d = dl.get(1, j).toString();
				if (!d.equals(""))
					day_set.add(Tools.uniInt(d));
			}
			int run_start = -1, prev = -2;
			for (Integer day : day_set) {
				if (day != prev + 1) {
					if (run_start >= 0)
						addAssignment(id, text, i, run_start, prev, cell_w, row_h);
					run_start = day;
				}
				prev = day;
			}
			if (run_start >= 0)
				addAssignment(id, text, i, run_start, prev, cell_w, row_h);
			if (!day_set.isEmpty())
				num_days = Math.max(num_days, day_set.last() + 1);
		}

		// Column header: the date of each day.
		SimpleDateFormat fmt = new SimpleDateFormat("EEE M/d");
		for (int d = 0; d < num_days; d++) {
			String txt = fmt.format(ToolsDateTime.convertDateEclipseToJava(Integer.toString(start_day + d)));
			JLabel day_label = new JLabel(txt, SwingConstants.CENTER);
			day_label.setBounds(d * cell_w, 0, cell_w, row_h);
			col_header.add(day_label);
		}

		setPreferredSize(new Dimension(num_days * cell_w, num_rows * row_h));
		setSize(getPreferredSize());
		setHeaderSize(row_header, header_w, num_rows * row_h);
		setHeaderSize(col_header, num_days * cell_w, row_h);
		setHeaderSize(corner, header_w, row_h);

		revalidate();
		repaint();
		row_header.revalidate();
		row_header.repaint();
		col_header.revalidate();
		col_header.repaint();
	}

	private static void setHeaderSize(JComponent c, int w, int h) {
		c.setPreferredSize(new Dimension(w, h));
		c.setSize(w, h);
	}

	private void addAssignment(String id, String text, int row, int first_day, int last_day, int cell_w, int row_h) {
		AssignmentComponent ac = new AssignmentComponent(id, text);
		ac.setBackground(ASSIGNMENT_COLOR);
		ac.setBorder(BorderFactory.createLineBorder(ASSIGNMENT_COLOR.darker()));
		ac.setToolTipText(text);
		ac.addMouseListener(listener);
		ac.setBounds(first_day * cell_w + 1, (row - 1) * row_h + 1, (last_day - first_day + 1) * cell_w - 2, row_h - 2);
		add(ac);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (num_days == 0)
			return;
		Color sv = g.getColor();
		int cell_w = getPreferredSize().width / num_days;
		int row_h = num_rows == 0 ? 0 : getPreferredSize().height / num_rows;
		g.setColor(GRID_COLOR);
		for (int d = 1; d <= num_days; d++)
			g.drawLine(d * cell_w - 1, 0, d * cell_w - 1, getHeight());
		for (int r = 1; r <= num_rows; r++)
			g.drawLine(0, r * row_h - 1, getWidth(), r * row_h - 1);
		g.setColor(sv);
	}
}
