/*
 * Lets the user pick a manifest ID from two tabs, Open and Closed, each holding a six-column table
 * built by createTable. A double click, the Select button or Enter all run selectIt. selectIt
 * copies column 0 of the selected row on the active tab into select_id and closes the window with
 * SELECTED. Selecting the closed tab while its table is empty runs the JAVA.GET.MANIFEST.ID
 * subroutine through a worker, which refills both tables. If no manifest comes back, it reports an
 * error and closes the window.
 */
package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ManifestSelectionTable extends ContentPane {

	/**
	 * This constructor leaves closed_data null; that null is what initContent passes to
	 * closed_table.setData.
	 */
	public ManifestSelectionTable(EDynArray open_data, SelectManifestID sManifest) {

		super("Manifest IDs");
		this.open_data = open_data;
		this.sManifest = sManifest;

	}

	public ManifestSelectionTable(EDynArray open_data, EDynArray closed_data, SelectManifestID sManifest) {

		super("Manifest IDs");
		this.open_data = open_data;
		this.closed_data = closed_data;
		this.sManifest = sManifest;

	}

	public void initContent() {

		open_table = createTable();
		closed_table = createTable();
		tabs = new EclipseTabbedPane();
		tabs.addTab("Open Manifests", open_table.getScrollContainer(), KeyEvent.VK_O);
		tabs.addTab("Closed Manifests", closed_table.getScrollContainer(), KeyEvent.VK_L);

		// Closed manifests are loaded the first time their tab is shown empty
		tabs.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent e) {
				// Index 1 is the closed tab. The load runs each time that tab is selected while
				// its table has no rows, and it replaces the open table's data too.
				if (tabs.getSelectedIndex() == 1) {
					if (closed_table.getRowCount() == 0) {
						getData();
					}
				}

			}

		});

		open_table.setData(open_data);
		closed_table.setData(closed_data);

		JPanel bp = new JPanel(new FlowLayout(FlowLayout.CENTER));
		bp.add(new EButton("Select", "Select", 'S', this));
		bp.add(new EButton("Cancel", "Cancel", 'C', this));

		setLayout(new BorderLayout());
		add(tabs, BorderLayout.CENTER);
		add(bp, BorderLayout.SOUTH);

		EAction a = new EAction(this) {
			public void runAction(ActionEvent e) {
				selectIt();
			}
		};
		ActionMap amap = getActionMap();
		InputMap imap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		amap.put("EnterAction", a);
		// Enter anywhere inside the pane runs selectIt. createTable calls disableEnterKey on each
		// table it builds.
		imap.put(KeyStroke.getKeyStroke('\n'), "EnterAction");

		// Starts on the closed tab when only it has rows. Because its table is not empty, the tab
		// change does not trigger a load.
		if (open_table.getRowCount() < 1 && closed_table.getRowCount() > 0) {
			tabs.setSelectedIndex(1);
		}
	}

	protected void selectIt() {
		if (tabs.getSelectedIndex() == 0) {
			int row = open_table.getSelectedRow();

			// Without a valid selected row nothing happens and the window stays open.
			if (row < 0 || row >= open_table.getRowCount())
				return;

			select_id = open_table.getIDValueAt(row, 0);

			setReturnValue(SELECTED);
			closeWindow();
		}

		else if (tabs.getSelectedIndex() == 1) {
			int row = closed_table.getSelectedRow();

			if (row < 0 || row >= closed_table.getRowCount())
				return;

			select_id = closed_table.getIDValueAt(row, 0);

			setReturnValue(SELECTED);
			closeWindow();
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Select")) {
			selectIt();
		} else {
			// Any command other than "Select" cancels, and select_id is cleared, so getSelectedID
			// returns "".
			setReturnValue(CANCELED);
			select_id = "";
			closeWindow();
		}
	}

	public String getSelectedID() {
		return select_id;
	}

	protected EclipseTable createTable() {

		EclipseTableColumn[] cols = new EclipseTableColumn[6];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Manifest ID", false, 12);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Br", false, 3);
		cols[2] = TableColumnFactory.createDateColumn("Date", false, 10);
		cols[3] = TableColumnFactory.createReadOnlyColumn("Ship Via", false, 15);
		cols[4] = TableColumnFactory.createReadOnlyColumn("Type", false, 10);
		cols[5] = TableColumnFactory.createReadOnlyColumn("Status", false, 10);

		EclipseTable table = new EclipseTable(cols, false, false);

		table.setDoDefaultSelectionColors(true);
		table.setVisibleRowCount(6);
		table.setShowGrid(false);
		table.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() > 1) {
					selectIt();
				}
			}
		});
		table.disableEnterKey();

		return table;
	}

	private void getData() {

		// run always returns null, so getResult supplies nothing. What matters is that getDataImpl
		// has filled the tables or set close_window.
		EclipseThreadResultsWorker<Object> worker = new EclipseThreadResultsWorker<Object>() {

			public Object run() {
				getDataImpl();
				return null;
			}

		};

		EclipseThreadHelper.executeWithoutUI(worker);
		worker.getResult();
	}

	private void getDataImpl() {
		// Locking on getDataLock keeps two loads from interleaving their subroutine calls and
		// table updates.
		synchronized (getDataLock) {

			// The subroutine uses nine arguments: 0 to 3 carry the search keys from sManifest and
			// 8 is "D". After the call, 4 holds a manifest ID, 5 and 6 hold the open and closed
			// rows, and 7 holds an error text.
			EclipseSubroutine sub = new EclipseSubroutine("JAVA.GET.MANIFEST.ID", 9);

			sub.setArg(0, sManifest.getManifestID());
			sub.setArg(1, sManifest.getShipDate());
			sub.setArg(2, sManifest.getShipVia());
			sub.setArg(3, sManifest.getBranch());
			sub.setArg(8, "D");
			try {
				sub.call();

				String err = sub.getArg(7);

				if (!err.equals("")) {
					EclipseOptionPane.showErrorMessage("getData", sManifest, err);
					// This return leaves the method entirely, so a subroutine error shows a
					// message but skips the close_window check below.
					return;
				}

				String mani_id = sub.getArg(4);

				EDynArray open_tbl_data = new EDynArray(sub.getArg(5));
				EDynArray closed_tbl_data = new EDynArray(sub.getArg(6));

				// Both tables are filled only when no single manifest ID comes back and at least
				// one of the two lists has data. Every other outcome is treated as no manifest
				// found.
				if (mani_id.equals("") && (!open_tbl_data.equals("") || !closed_tbl_data.toString().equals(""))) {
					open_table.setData(open_tbl_data);
					closed_table.setData(closed_tbl_data);
				} else {
					EclipseOptionPane.showErrorMessage("getData2", sManifest, "       No Manifest found!            ");
					close_window = true;
				}

			} catch (Exception ex) {
				// A failed call is only logged. close_window keeps its value, so the window stays
				// open unless an earlier load already set it.
				LOGGER.error("Failed to complete call to subroutine " + "JAVA.GET.MANIFEST.ID" + ".", ex);
			}
		}

		if (close_window)
			closeWindow();
	}

	private EclipseTabbedPane tabs;
	private EclipseTable open_table, closed_table;
	/**
	 * Starts empty, so getSelectedID returns "" until a row has been selected.
	 */
	private String select_id = "";
	private EDynArray open_data, closed_data;

	public static final String SELECTED = "selected", CANCELED = "canceled";
	private Object getDataLock = new Object();
	private SelectManifestID sManifest;

	/**
	 * Once set, this is never cleared, so any later load of this pane also closes the window.
	 */
	private boolean close_window = false;

	private static final Logger LOGGER = Logger.getLogger(SelectManifestID.class);

}
