package com.obnedor;

import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTimeRenderer;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableSortDescriptor;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Shows the users that are currently logged on to Eclipse.
 */
public class LoggedUserViewer extends ContentPane implements ActionListener {
	/**
	 * The mode char is compared against the first character of each row's type, so these constants
	 * must match the codes returned in that type list.
	 */
	protected char mode = ALL_MODE;
	protected EDynArray full_data;
	protected EDynArray types;
	protected EclipseTable table;
	protected JLabel mode_label;
	protected EMenu[] menus;

	private static char ALL_MODE = 'A';
	private static char MODEM_MODE = 'M';
	private static char RF_MODE = 'R';
	private static char SOLAR_MODE = 'S';

	private static final Logger LOGGER = Logger.getLogger(LoggedUserViewer.class);
	
	/** Construct new LoggedUser Viewer window.
	 */
	public LoggedUserViewer() {
		initComponents();
		createMenus();
	}

	/** Overridable method to populate the form initially.
	 *
	 * @param e Event notification
	 */
	@Override
	public void frameOpened(EclipseFrameEvent e) {
		buildData();
	}

	/** Get the title to appear on the frame.
	 *
	 * @return Title.
	 */
	@Override
	public String getTitle() {
		return "Users Currently Logged On";
	}

	/** Does this ContentPane have custom menu information.
	 *
	 * @return true/false
	 */
	@Override
    public boolean hasExternalMenus() {
		return true;
	}

	/** Get array of menus to display by the parent frame.
	 *
	 * @return An array of menu components.
	 */
	@Override
    public Component[] getExternalMenus() {
		return menus;
	}

	/** Action listener method to process button actions.
	 *
	 * @param e Event.
	 */
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();

		if (cmd.equals("Exit")) {
			closeWindow();
		} else if (cmd.equals("Show All")) {
			mode = ALL_MODE;
			mode_label.setText("All");
			redisplay();
		} else if (cmd.equals("Show Modems Only")) {
			mode = MODEM_MODE;
			mode_label.setText("Modems");
			redisplay();
		} else if (cmd.equals("Show RF Only")) {
			mode = RF_MODE;
			mode_label.setText("RF");
			redisplay();
		} else if (cmd.equals("Show Solar Users Only")) {
			mode = SOLAR_MODE;
			mode_label.setText("Solar");
			redisplay();
		}
	}

	/** Initialize components of the LoggedUsers window.
	 */
	protected void initComponents() {
		JPanel p;
		EclipseStatusBar sb;

		// Create table
		EclipseTableColumn[] cols = new EclipseTableColumn[6];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Port #", false, 12);
		cols[1] = TableColumnFactory.createReadOnlyColumn("User ID", false, 15);
		cols[2] = TableColumnFactory.createReadOnlyColumn("Name of User", false, 18);
		cols[3] = TableColumnFactory.createReadOnlyColumn("Location", false, 15);
		cols[4] = TableColumnFactory.createDateColumn("Logon Date", false, 15);
		cols[5] = TableColumnFactory.createReadOnlyColumn("Logon Time",
				new EclipseTimeRenderer(), false, 15);
		table = new EclipseTable(cols, false);
		table.setVisibleRowCount(15);

		mode_label = new JLabel("All");

		// Build layout
		p = new JPanel(new BorderLayout());
		p.setBorder(BorderFactory.createEmptyBorder(6, 5, 0, 5));
		p.add(table.getScrollContainer());

		sb = new EclipseStatusBar();
		sb.add("Mode  :    ", mode_label, 1.0);

		setLayout(new BorderLayout(0, 5));
		add(p, java.awt.BorderLayout.CENTER);
		add(sb, java.awt.BorderLayout.SOUTH);
	}

	/** Build data for table.
	 */
	protected void buildData() {
		EclipseSubroutine subr;
		EDynArray ports, dt_times, ids, names, locations;
		String os_type, tmp;
		int i, ct;

		full_data = new EDynArray();
		types = new EDynArray();

		// Any failure is logged and nothing else happens. full_data and types were already reset
		// to empty above, so a later redisplay shows an empty table.
		try {
			subr = new EclipseSubroutine("GET.LOGGED", 6);

			// Call the subroutine with 6 arguments
			subr.call();

			// Pull out the responses
			ports = new EDynArray(subr.getArg(0));
			dt_times = new EDynArray(subr.getArg(1));
			ids = new EDynArray(subr.getArg(2));
			names = new EDynArray(subr.getArg(3));
			locations = new EDynArray(subr.getArg(4));
			types.setValue(subr.getArg(5));

			// Format data for proper display
			os_type = Common.getField(12);

			ct = ports.dcount();
			for (i = 1; i <= ct; i++) {
				// Cutoff the network prefix from the port
				tmp = ports.get(i).toString();
				if (os_type.equals("NT") == false && tmp.length() >= 8) {
					// When the OS is not "NT" and the port is at least 8 characters long, its
					// first 8 characters are dropped; for example "ABCDEFGH12" is shown as "12".
					// Shorter ports are kept as they are.
					tmp = tmp.substring(8);
				}
				full_data.set(i, 1, tmp);

				// Simple copies
				full_data.set(i, 2, ids.get(i));
				full_data.set(i, 3, names.get(i));
				full_data.set(i, 4, locations.get(i));

				// Break apart date/time
				tmp = dt_times.get(i).toString();
				// A 10 character value is split into two parts: characters 0-4 become the logon
				// date and characters 5 onward become the logon time. Any other length falls back
				// to the host's current date and time, so the row is still filled but shows the
				// wrong logon moment.
				if (tmp.length() == 10) {
					full_data.set(i, 5, tmp.substring(0, 5));
					full_data.set(i, 6, tmp.substring(5));
				} else {
					// Unknown format, use the current host date/time
					full_data.set(i, 5, ToolsDateTime.getHostDate());
					full_data.set(i, 6, ToolsDateTime.getHostTime());
				}
			}

			redisplay();
		} catch (Exception e) {
			LOGGER.error("Subroutine call to GET.LOGGED failed.", e);
		}

	}

	/** Redisplay data based on current mode selected.
	 */
	protected void redisplay() {
		EDynArray tbl_data;
		char type;
		int i, ct;

		// Keep the current sort order
		TableSortDescriptor sort = table.getSort();

		if (mode != SOLAR_MODE) {
			// Create data set based on current mode
			tbl_data = new EDynArray("dummy");

			ct = full_data.dcount();
			for (i = 1; i <= ct; i++) {
				try {
					// An empty type, or one whose first character can't be read, counts as
					// ALL_MODE. Such a row shows only in "Show All", because no other mode char
					// equals 'A'.
					if (types.get(i).toString().compareTo("") == 0) {
						type = ALL_MODE;
					} else {
						type = types.get(i).toString().charAt(0);
					}
				} catch (StringIndexOutOfBoundsException e) {
					type = ALL_MODE;
				}

				// In filtered modes a row is kept only when the first character of its type equals
				// the mode char ('M' or 'R').
				if (mode == ALL_MODE || mode == type) {
					tbl_data.set(-1, full_data.get(i));
				}
			}
			tbl_data.delete(1);

			table.setData(tbl_data);
		} else {
			// specific case to filter solar users
			ct = full_data.dcount();
			EDynArray u = new EDynArray();
			int j = 1;
			for (i = 1; i <= ct; i++) {
				String s = full_data.get(i, 1).toString();
				if (s.equals("SOLAR")) {
					// a solar user
					u.set(j, full_data.get(i));
					j++;
				}
			}
			table.setData(u);
		}

		// Restore the previous sort order
		table.setSort(sort);
	}

	/** Create the menus.
	 */
	protected void createMenus() {
		EMenuItem item;
		ECheckBoxMenuItem cb_item;
		ButtonGroup grp;

		menus = new EMenu[2];

		// Build File menu
		menus[0] = new EMenu("File");
		menus[0].setMnemonic('F');

		item = new EMenuItem("Exit", 120);
		item.setAccelerator(KeyStroke.getKeyStroke("F12"));
		item.addActionListener(this);
		menus[0].add(item);

		// Build Mode menu
		menus[1] = new EMenu("Mode");
		menus[1].setMnemonic('M');

		grp = new ButtonGroup();

		cb_item = new ECheckBoxMenuItem("Show All");
		cb_item.setParentPane(this);
		cb_item.setMnemonic('L');
		cb_item.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_L,
				java.awt.event.InputEvent.CTRL_MASK));
		cb_item.addActionListener(this);
		// Selected at start so the menu matches the initial mode value, ALL_MODE.
		cb_item.setSelected(true); // this should be the default, since that is the actual default
		grp.add(cb_item);
		menus[1].add(cb_item);

		cb_item = new ECheckBoxMenuItem("Show Modems Only");
		cb_item.setParentPane(this);
		cb_item.setMnemonic('M');
		cb_item.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_M,
				java.awt.event.InputEvent.CTRL_MASK));
		cb_item.addActionListener(this);
		grp.add(cb_item);
		menus[1].add(cb_item);

		cb_item = new ECheckBoxMenuItem("Show RF Only");
		cb_item.setParentPane(this);
		cb_item.setMnemonic('R');
		cb_item.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_R,
				java.awt.event.InputEvent.CTRL_MASK));
		cb_item.addActionListener(this);
		grp.add(cb_item);
		menus[1].add(cb_item);

		// Unlike the other modes, this item has no accelerator.
		cb_item = new ECheckBoxMenuItem("Show Solar Users Only");
		cb_item.setParentPane(this);
		cb_item.setMnemonic('S');
		cb_item.addActionListener(this);
		grp.add(cb_item);
		menus[1].add(cb_item);
	}
}
