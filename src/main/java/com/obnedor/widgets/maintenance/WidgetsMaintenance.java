/*
 * Lists every widget component held by SolarWidgetContainer and edits its settings, keeping one
 * preloaded WidgetEditor per component in a map. Selecting a component shows its editor, and
 * Remove Widget drops the component from both the map and the list. Save & Close pushes each
 * editor's data back, removes from the container every component no longer in the map, refreshes
 * the widgets and closes.
 */
package com.obnedor.widgets.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EList;
import com.obnedor.widgets.BasicWidgetComponent;
import com.obnedor.widgets.SolarWidgetContainer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class WidgetsMaintenance extends ContentPane implements ActionListener, ListSelectionListener {

	private static final long serialVersionUID = 2553217505242266079L;
	protected EList list;
	protected JPanel holder;
	/**
	 * Editor for each listed component; a component missing from this map at save time is removed
	 * from the container.
	 */
	protected HashMap<BasicWidgetComponent, WidgetEditor> paramMaintMap;
	
	public WidgetsMaintenance() {
		setName("Widget Maintenance");
	}

	@Override
	public void initContent() {
		holder = new JPanel(new BorderLayout());
		Vector<BasicWidgetComponent> comps = SolarWidgetContainer.getInstance().getComponentList();
		DefaultListModel m = new DefaultListModel();
		list = new EList(m);
		paramMaintMap = new HashMap<BasicWidgetComponent, WidgetEditor>();

		for( int i = 0; i < comps.size(); i++ ) {
			BasicWidgetComponent c = comps.get(i);
			paramMaintMap.put(c, new WidgetEditor(c.getWidgetData()));
			paramMaintMap.get(c).loadData();
			m.addElement(c);
		}

		JPanel listPanel = new JPanel(new BorderLayout());
		listPanel.add(new JScrollPane(list), BorderLayout.CENTER);
		listPanel.setBorder(BorderFactory.createTitledBorder("Current Widgets"));

		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.getSelectionModel().addListSelectionListener(this);
		list.setName("wList");
		setLayout(new BorderLayout());
		add(listPanel, BorderLayout.WEST);

		JPanel p = new JPanel(new BorderLayout());
		p.add(holder, BorderLayout.CENTER);
		p.setBorder(BorderFactory.createTitledBorder("Widget Settings"));
		add(p, BorderLayout.CENTER);
		setTitle("Widgets Maintenance");

		JPanel bp = new JPanel(new FlowLayout(FlowLayout.CENTER));
		bp.add(new EButton("e1", "Remove Widget", 'R', this));
		bp.add(new EButton("e2", "Save & Close", 'S', this));
		bp.add(new EButton("e3", "Cancel", 'C', this));
		add(bp, BorderLayout.SOUTH);
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Adjusting events are skipped so a selection is handled only once it settles.
		if (e.getValueIsAdjusting()) return;
		Object o = list.getSelectedValue();
		if( o != null ) {
			holder.removeAll();
			BasicWidgetComponent c = (BasicWidgetComponent) o;
			// If the component's assignment check fails, the handler returns with the settings
			// panel left empty.
			if( !c.checkAssignedWidget(false, this) ) return;
			WidgetEditor p = paramMaintMap.get(c);
			if( p != null ) {
				
				holder.add(p, BorderLayout.NORTH);
				// The editor is shown at once and reloaded afterwards on the event thread, unless it
				// holds edits not yet saved, which are kept.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						if (!p.hasChanged())
							p.loadData();
					}
				});
				
			}
			validate();
			getParentFrame().pack();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if( e.getActionCommand().equals("Remove Widget") ) {
			Object o = list.getSelectedValue();
			if( o != null ) {
				if( o instanceof BasicWidgetComponent ) {
					// checkAssignedWidget with true may refuse the removal, leaving the map and
					// list unchanged.
					if( !((BasicWidgetComponent)o).checkAssignedWidget(true, this) ) return;
					paramMaintMap.remove((BasicWidgetComponent) o);
				}
				((DefaultListModel) list.getModel()).removeElement(o);
				holder.removeAll();
				if( list.getModel().getSize() > 0 ) {
					// Selecting the first remaining entry fires valueChanged, which shows that
					// component's editor.
					list.setSelectedIndex(0);
				}
				validate();
				getParentFrame().pack();
			}
		}
		else if( e.getActionCommand().equals("Cancel") ) {
			closeWindow();
		}
		else if( e.getActionCommand().equals("Save & Close") ) {
			if( saveData() ) {
				SolarWidgetContainer.getInstance().refreshWidgets();
				closeWindow();
			}
		}
	}

	/**
	 * Applies each editor's data to its widget and updates its header labels. The first editor
	 * that refuses is selected and false is returned before any component is removed, so removals
	 * happen only after every editor succeeds.
	 */
	protected boolean saveData() {
		Vector<BasicWidgetComponent> v = SolarWidgetContainer.getInstance().getComponentList();
		Collection<BasicWidgetComponent> c = paramMaintMap.keySet();
		Iterator iter = c.iterator();
		BasicWidgetComponent key;
		while( iter.hasNext() ) {
			key = (BasicWidgetComponent) iter.next();
			WidgetEditor ed = paramMaintMap.get(key);
			if( !ed.updateWidgetData(this) ) {
				list.setSelectedValue(key, true);
				return false;
			}
			key.updateHeaderLabels();
		}

		// widgets no longer in the map were removed by the user
		for( int i = v.size() - 1; i >= 0; i-- ) {
			if( !paramMaintMap.containsKey(v.elementAt(i)) ) {
				SolarWidgetContainer.getInstance().removeWidgetComponent(v.elementAt(i));
			}
		}
		return true;
	}
}
