/*
 * Builds a window that shows, for one tracker, up to three tables of users with estimated start
 * and finish dates and busy hours, one table each for the programming, Q/A and documentation
 * groups. initContent builds only the tables whose group string is non-null and non-empty, and
 * adds a read-only tracker ID header, a color legend and a status bar. frameOpened packs the frame
 * and then calls display. display sends the groups, user types and per-table beginning dates to
 * the TRACKER.TIME.TABLE.DATA subroutine and fills the tables, labels and best/worst estimates
 * from what it returns. Changing a table's beginning date stores that date in beginning_dates and
 * runs display again, and the popup items open schedule, detail or scheduler dialogs for the
 * selected user row.
 */
package com.obnedor.calltracking;

import com.obnedor.ComponentBorderPanel;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.CallTrackingValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.scheduler.Scheduler;
import com.obnedor.table.EclipseDateRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * Implements InputChangeListener so that the three date inputs can trigger a reload through
 * inputValueChanged.
 */
public class TrackerTimeSuggestionTable extends ContentPane implements InputChangeListener {
	
	/**
	 * Each table stays null unless initContent built it for a non-empty group, and display checks
	 * for null before filling one.
	 */
	private EclipseTable pg_table;
	private EclipseTable qa_table;
	private EclipseTable doc_table;
	
	private String tracker_id ;
	/**
	 * A null or empty group string leaves out that group's table, label and date input.
	 */
	private String pg_group ;
	private String doc_group ;
	private String qa_group ;
	private InputField tracker_field;
    private JLabel best_label, worst_label, pg_label, qa_label, doc_label;
    
    private EMenuItem doc_item, pg_item, qa_item;
    private EMenuItem doc_sched, pg_sched, qa_sched;
    private EMenuItem doc_inq, pg_inq, qa_inq;
	/**
	 * Positions 1 to 3 hold the type for the programming, Q/A and documentation groups. A value of
	 * "User ID" switches that group's label to the people wording instead of the group name.
	 */
	private EDynArray user_types;
    /**
     * Each input's ID is set from the dates the subroutine returns, and its changes are written
     * into beginning_dates.
     */
    private DateInput pg_date, qa_date, doc_date;
    
	/**
	 * Only stores the arguments; the components are built later in initContent.
	 */
	public TrackerTimeSuggestionTable( String tracker_id, EDynArray user_types, String pg_group, String doc_group, String qa_group) {
		this.tracker_id = tracker_id;
		this.pg_group = pg_group;
		this.doc_group = doc_group;
		this.qa_group = qa_group;
		this.user_types = user_types;
		
	}
	public boolean hasExternalMenus() {
		return true;
	}
	/**
	 * A single File menu whose only item is an exit item, with this pane registered as its
	 * listener.
	 */
	public Component[] getExternalMenus() {
		EMenu [] menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F');
		menus[0].addExitItem(this);
		return menus;
	}


	public void initContent() {
		JPanel p = new JPanel();
		
		boolean add_pg = false;
		boolean add_doc = false;
		boolean add_qa = false;
		// row counts the groups that are present, so the GridLayout gets exactly one row per
		// table. For example, with pg and doc set and qa empty, row is 2 and the pg table sits
		// above the doc table.
		int row = 0;
		if ( pg_group != null && ! pg_group.equals("")) {
			row++;
			add_pg = true;
		}
		if ( qa_group != null && ! qa_group.equals("")) {
			row++;
			add_qa = true;
		}
		if ( doc_group != null && ! doc_group.equals("")) {
			row++;
			add_doc = true;
		}
		p.setLayout( new GridLayout(row, 1));
		// Tables are always added in pg, qa, doc order, whichever of them exist.
		if ( add_pg)
			p.add( createPGTable());
		if ( add_qa)
			p.add( createQATable());
		if ( add_doc)
			p.add( createDOCTable());
		
		InputPanel ip = new InputPanel();
		tracker_field = new InputField("", new CallTrackingValidation( this), -1, true );	
		// These swatches use the same yellow and green that ColorDateRenderer paints on the
		// finish-date cells.
		JLabel yellow = new JLabel("      ");
		yellow.setOpaque(true);
		yellow.setBorder(BorderFactory.createLineBorder(Color.black));
		yellow.setBackground(Color.yellow);
		JLabel green = new JLabel("      ");
		green.setOpaque(true);
		green.setBorder(BorderFactory.createLineBorder(Color.black));
		green.setBackground(Color.green);
		JPanel colorp = new JPanel( new FlowLayout());
		colorp.add( yellow);
		colorp.add( new JLabel("    = Latest estimated completed date           "));
		colorp.add( green);
		colorp.add( new JLabel("    = Earliest estimated completed date"));
		colorp.setBorder(BorderFactory.createTitledBorder(""));
		if ( tracker_id != null )
			tracker_field.setValue( tracker_id);
		tracker_field.setEditable(false);
		ip.add("Tracker ID ", tracker_field);
		ip.add(colorp);
		setLayout( new BorderLayout());
		add(p, BorderLayout.CENTER);
		add(ip, BorderLayout.NORTH);
		// The status bar is created here so that best_label and worst_label exist before display
		// writes to them.
		add(createStatusBar(), BorderLayout.SOUTH);
		setTitle("Tracker Time Suggestion - "+tracker_id);
	} // initContent

	public void frameOpened(EclipseFrameEvent e) {
		// Packs first so the frame is sized to its components, then loads the data.
		getParentFrame().pack();
		display();
	}
	private void display() {
	    
	    // grab all settings and pass to subroutine to return data in dynarrays
		EclipseSubroutine sub = new EclipseSubroutine( "TRACKER.TIME.TABLE.DATA", 13);
		// u holds the groups at positions 1 to 3 in pg, qa, doc order, the same order used by
		// user_types, beginning_dates and the returned dates. The returned tables in args 2 to 4,
		// however, come back as qa, pg, doc, while the additional data in args 6 to 8 comes back
		// as pg, qa, doc.
		EDynArray u = new EDynArray();
		u.set( 1, pg_group);
		u.set( 2, qa_group);
		u.set( 3, doc_group);
	    sub.setArg( 0, tracker_id);
	    sub.setArg( 1, u);
	    sub.setArg( 10, user_types);
	    // beginning_dates stays empty until the user changes one of the date inputs.
	    sub.setArg( 11, beginning_dates);
		// Any exception, from the call itself or from reading its results, is logged. Labels and
		// tables updated before the failure keep their new values.
		try {
		    sub.call();
			EDynArray qa_data= new EDynArray( sub.getArg( 2));
			EDynArray pg_data= new EDynArray( sub.getArg( 3));
			EDynArray doc_data= new EDynArray( sub.getArg( 4));
			EDynArray pg_addl_data= new EDynArray( sub.getArg( 6));
			EDynArray qa_addl_data= new EDynArray( sub.getArg( 7));
			EDynArray doc_addl_data= new EDynArray( sub.getArg( 8));
			EDynArray tracker_data = new EDynArray( sub.getArg( 9 ));
			EDynArray dates = new EDynArray( sub.getArg( 11 ));
			// Position 1 holds the best estimate and position 2 the worst.
			EDynArray best_worst = new EDynArray( sub.getArg( 12 ));
			
			best_label.setText(best_worst.get( 1).toString());
			worst_label.setText(best_worst.get( 2).toString());
			// Only the date inputs of tables that were built exist here, so the others are
			// skipped.
			if ( pg_date != null)
			    pg_date.setID( dates.get( 1).toString());
			if ( qa_date != null)
			    qa_date.setID( dates.get( 2).toString());
			if ( doc_date != null)
			    doc_date.setID( dates.get( 3).toString());
			if ( pg_table != null) {
				// Attaches each row's additional data under the key "USER.ADDL", which the Detail
				// branch of actionPerformed reads back with getAdditionalData.
				pg_table.setData( pg_data, true, "USER.ADDL", pg_addl_data);
				// Position 1 of tracker_data holds the programming group's estimated hours.
				// Positions 2 and 3 are used the same way for Q/A and documentation below.
				if ( user_types.get( 1).toString().equals("User ID") ) {
					pg_label.setText("Programers"+"  Estimated Hours : "+tracker_data.get( 1).toString());
				} else
					pg_label.setText("Programming Group - "+pg_group+"  Estimated Hours : "+tracker_data.get( 1).toString() );
			}
			if ( qa_table != null) {
				qa_table.setData( qa_data, true, "USER.ADDL", qa_addl_data);
				if ( user_types.get( 2).toString().equals("User ID")) {
					qa_label.setText("Testers"+"  Estimated Hours : "+tracker_data.get( 2).toString() );
				} else
					qa_label.setText("Q/A Group - "+qa_group+"  Estimated Hours : "+tracker_data.get( 2).toString() );
			}
			if ( doc_table != null) {
				doc_table.setData( doc_data, true, "USER.ADDL", doc_addl_data);
				if ( user_types.get( 3).toString().equals("User ID")) {
					doc_label.setText("Writers"+" Estimated Hours : "+tracker_data.get( 3).toString() );
				} else
					doc_label.setText("Documentation Group - "+doc_group+"  Estimated Hours : "+tracker_data.get( 3).toString() );
			}
		} catch ( Exception ex) {
			LOGGER.error("Failed to complete call to subroutine TRACKER.TIME.TABLE.DATA.", ex);
		}
	} // display

	
	private Component createStatusBar() {
		EclipseStatusBar bar = new EclipseStatusBar();
		worst_label = new JLabel();
		best_label = new JLabel();
		best_label.setForeground(Color.red);
		worst_label.setForeground(Color.red);
		bar.add("Best Estimation : ", best_label, .5);
		bar.add("Worst Estimation: ", worst_label, .5);
		return bar;
	} // createStatusBar
	
	/**
	 * The inquiry item is recognized in actionPerformed by its source object. The detail and
	 * scheduler items are recognized by their "PG" action-command prefixes.
	 */
	private JPanel createPGTable() {
		JPanel p = new JPanel( new BorderLayout());
		pg_table = getTable();
		pg_item = new EMenuItem("User Detail");
		pg_item.setActionCommand("PG Detail");
		pg_item.addActionListener(this);
		pg_inq = new EMenuItem("User Assignment Schedule");
		pg_inq.addActionListener(this);
		pg_table.addPopupItem(pg_inq, false, true);
		pg_table.addPopupItem(pg_item, false, false);
		pg_sched = new EMenuItem("User Scheduler");
		pg_sched.setActionCommand("PG Scheduler");
		pg_sched.addActionListener( this);
		pg_table.addPopupItem( pg_sched, false, false);
		p.add(pg_table.getScrollContainer(), BorderLayout.CENTER);
		pg_label = new JLabel("Programming Group - "+pg_group);
		pg_label.setForeground(Color.blue);
		// Starts at today's date. Because this pane listens for changes, any edit calls
		// inputValueChanged and reloads the data.
		pg_date = new DateInput( "", new Date());
		pg_date.addInputChangeListener(this);
		DateBorderComponent border_label = new DateBorderComponent( pg_label, pg_date);
		ComponentBorderPanel border_panel = new ComponentBorderPanel( border_label, p);
		return border_panel;
	} // createPGTable
	/**
	 * Same structure as createPGTable, but the action commands use the "QA" prefix that
	 * actionPerformed checks for.
	 */
	private JPanel createQATable() {
		JPanel p = new JPanel( new BorderLayout());
		qa_table = getTable();
		qa_item = new EMenuItem("User Detail");
		qa_item.setActionCommand("QA Detail");
		qa_item.addActionListener(this);
		qa_inq = new EMenuItem("User Assignment Schedule");
		qa_inq.addActionListener(this);
		qa_table.addPopupItem(qa_inq, false, true);
		qa_table.addPopupItem(qa_item, false, false);
		qa_sched = new EMenuItem("User Scheduler");
		qa_sched.setActionCommand("QA Scheduler");
		qa_sched.addActionListener( this);
		qa_table.addPopupItem( qa_sched, false, false);
		p.add(qa_table.getScrollContainer(), BorderLayout.CENTER);
		
		qa_label = new JLabel("Q/A Group - "+qa_group);
		qa_label.setForeground(Color.blue);
		qa_date = new DateInput( "", new Date());
		qa_date.addInputChangeListener(this);
		DateBorderComponent border_label = new DateBorderComponent( qa_label, qa_date);
		ComponentBorderPanel border_panel = new ComponentBorderPanel( border_label, p);
		return border_panel;
	} // createQATable
	/**
	 * The detail command uses "Doc" while the scheduler command uses "DOC". The prefix checks are
	 * case-sensitive, and actionPerformed tests each branch with the matching case.
	 */
	private JPanel createDOCTable() {
		JPanel p = new JPanel( new BorderLayout());
		doc_table = getTable();
		doc_item = new EMenuItem("User Detail");
		doc_item.setActionCommand("Doc Detail");
		doc_item.addActionListener(this);
		doc_inq = new EMenuItem("User Assignment Schedule");
		doc_inq.addActionListener(this);
		doc_table.addPopupItem(doc_inq, false, true);
		doc_table.addPopupItem(doc_item, false, false);
		doc_sched = new EMenuItem("User Scheduler");
		doc_sched.setActionCommand("DOC Scheduler");
		doc_sched.addActionListener( this);
		doc_table.addPopupItem( doc_sched, false, false);
		p.add(doc_table.getScrollContainer(), BorderLayout.CENTER);
		doc_label = new JLabel("Documentation Group - "+doc_group);
		doc_label.setForeground(Color.blue);
		doc_date = new DateInput( "", new Date());
		doc_date.addInputChangeListener(this);
		DateBorderComponent border_label = new DateBorderComponent( doc_label, doc_date);
		ComponentBorderPanel border_panel = new ComponentBorderPanel( border_label, p);
		return border_panel;
	} // createDOCTable
	
	
	/**
	 * Builds a fresh four-column table for each group. Only the finish-date column gets
	 * ColorDateRenderer.
	 */
	private EclipseTable getTable() {
		EclipseTableColumn [] cols = new EclipseTableColumn[4];
		cols[0] = TableColumnFactory.createReadOnlyColumn("User", false, 18);
		cols[1] = TableColumnFactory.createDateColumn("Est. Start Date", false, 18);
		cols[2] = TableColumnFactory.createDateColumn("Est. Finish Date", false, 18);
		cols[2].setCellRenderer( new ColorDateRenderer());
		cols[3] = TableColumnFactory.createNumberColumn("Total Busy Hours", 2, 2, false, true, false, false, 18);
		EclipseTable table = new EclipseTable(cols, false, true);
		table.setGraphEnabled( false);
		table.setSaveEnabled( false);
		table.setVisibleRowCount( 6);
		return table;
	} // getTable
	/**
	 * The inquiry items are matched first, by source object. The remaining items are matched by
	 * the suffix and prefix of their action command.
	 */
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if ( e.getSource().equals( pg_inq)) {
			// getSelectedRow gives a negative value when no row is selected, and then no dialog
			// opens.
			int row = pg_table.getSelectedRow();
			if ( row >= 0 )
				EclipseWindowController.showDialog( this, new CallTrackingSchedule(pg_table.getIDValueAt(row, 0)), true);
		} else if( e.getSource().equals(qa_inq)) {
			int row = qa_table.getSelectedRow();
			if ( row >= 0 )
				EclipseWindowController.showDialog( this, new CallTrackingSchedule( qa_table.getIDValueAt(row, 0)), true);
			
		} else if( e.getSource().equals( doc_inq)) {
			int row = doc_table.getSelectedRow();
			if ( row >= 0 )
				EclipseWindowController.showDialog( this, new CallTrackingSchedule( doc_table.getIDValueAt(row, 0)), true);
			
		} else if ( cmd.endsWith("Detail") ) {
			// Copies the selected row's user ID and its USER.ADDL data into a
			// UserAssignedTrackerDetail dialog. The command prefix picks the table: "Doc", "QA" or
			// "PG".
			EDynArray data = new EDynArray();
			String user = "";
			int r = 0;
			if ( cmd.startsWith("Doc")) {
				r = doc_table.getSelectedRow();
				user = doc_table.getIDValueAt( r, 0);
				data.setValue(doc_table.getAdditionalData("USER.ADDL", r));
			} else if ( cmd.startsWith("QA")) {
				r = qa_table.getSelectedRow();
				user = qa_table.getIDValueAt( r, 0);
				data.setValue(qa_table.getAdditionalData("USER.ADDL", r));
			}
			else if ( cmd.startsWith("PG")) {
				r = pg_table.getSelectedRow();
				user = pg_table.getIDValueAt( r, 0);
				data.setValue(pg_table.getAdditionalData("USER.ADDL", r));
			}
			UserAssignedTrackerDetail det = new UserAssignedTrackerDetail( user, data);
			EclipseWindowController.showDialog( this, det, true);
		} else if ( cmd.equals("Exit"))
			closeWindow();
		else if ( cmd.endsWith("Scheduler")) {
			// If nothing is selected or no prefix matches, user_id stays empty and no scheduler
			// opens.
			String user_id = "";
			int r = 0;
			if ( cmd.startsWith("PG")) {
				r = pg_table.getSelectedRow();
				if ( r >= 0 )
					user_id = pg_table.getIDValueAt( r, 0);
			} else if ( cmd.startsWith("QA")) {
				r = qa_table.getSelectedRow();
				if ( r >= 0 )
					user_id = qa_table.getIDValueAt( r, 0);
			} else if ( cmd.startsWith("DOC")) {
				r = doc_table.getSelectedRow();
				if ( r >= 0 )
					user_id = doc_table.getIDValueAt( r, 0);
			}
			if ( ! user_id.equals( "") ) {
				// The scheduler opens on today's date, converted from the Java date with
				// ToolsDateTime.
				Scheduler sched = new Scheduler( user_id, ToolsDateTime.convertDateJavaToEclipse(new Date()), false);
				EclipseWindowController.showDialog( this, sched, false);
			}
		}
		
	} // actionPerformed

	/**
	 * Writes the new date ID at the changed table's position in beginning_dates, then reloads all
	 * tables through display.
	 */
	public void inputValueChanged(InputChangeEvent e) { 
	    if ( e.getSource().equals( pg_date) ) {
	        beginning_dates.set( 1, e.getNewID());
	        display();
	    }
	    else if ( e.getSource().equals( qa_date) ) {
	        beginning_dates.set( 2, e.getNewID());
	        display();
	    }
	    else if ( e.getSource().equals(doc_date) ) {
	        beginning_dates.set( 3, e.getNewID());
	        display();
	    }
	} // inputValueChanged
	/**
	 * This initializer runs at construction, before the constructor body, so the array exists
	 * before any event or display call uses it.
	 */
	private EDynArray beginning_dates = new EDynArray();
	
	/**
	 * Reads the cell value as a dynamic array. A value of "2" at position 1,1,3 paints the cell
	 * yellow (latest finish), and "1" paints it green (earliest finish). Any other value keeps the
	 * base renderer's colors.
	 */
	private class ColorDateRenderer extends EclipseDateRenderer {
		public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected,
		        boolean hasFocus, int row, int col) {
			EDynArray val = new EDynArray( value);
			Component com1 = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
			if ( val.get( 1, 1, 3).toString().equals("2")) {
				com1.setBackground(Color.yellow);
				com1.setForeground(Color.black);
				
			}
			else if ( val.get( 1, 1, 3).toString().equals("1")) {
				com1.setBackground(Color.green);
				com1.setForeground(Color.black);
			}
			return com1;
		}
	}; // class ColorDateRenderer
   
	 /**
	  * Lays out the group label, a fixed caption and the date input in one row. Only the date
	  * input takes extra width, because its weightx is 0.5. ComponentBorderPanel uses this panel
	  * as the title of the table's border.
	  */
	 private class DateBorderComponent extends JPanel {
	        public DateBorderComponent(JLabel text, DateInput start_date) {
	            
	            start_date.setPreferredWidth(10);
	            setLayout( new GridBagLayout());
	            GridBagConstraints gc = Tools.createConstraints();
	            gc.gridx = 0;
	            gc.weightx = 0.0;
	            add( text, gc);
	            gc.gridx++;
	            add( new JLabel("Estimation Beginning Date"), gc );
	            gc.gridx++;
	            gc.weightx = 0.5;
	            add( start_date, gc);
	        } // DateBorderComponent
	    } // class DateBorderComponent
	 private static final Logger LOGGER = Logger.getLogger(TrackerTimeSuggestionTable.class);

}
