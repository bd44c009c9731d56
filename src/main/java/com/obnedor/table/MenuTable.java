/*
 * Shows a read-only, single-selection table of rows built from EDynArray data, and reports the
 * selected row's ID to ActionListeners when Enter is pressed or a mouse button is released. Each
 * mutator passes its work to EventThreadRunner.runMethod. Inside that runner it holds the write
 * side of one ReentrantReadWriteLock while the MenuTableModel or MenuTableColumnModel changes, and
 * readers such as getData and getSelectedID hold the read side. After the data changes, fixSizes
 * fits the column widths to their text and to the screen space, and setVisibleRowCount turns the
 * row count into the preferred scroll viewport size. Firing an action can be moved to the
 * enclosing ContentPane's task manager, with the selected row held in a snapshot until that task
 * ends.
 */
package com.obnedor.table;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrame;
import com.obnedor.EclipseUIDefaults;
import com.obnedor.ReadWriteLockTools;
import com.intuit.dms.client.uif.threading.AbstractThreadSafeRunner;
import com.intuit.dms.client.uif.threading.EventThreadRunner;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class MenuTable extends JTable implements MouseListener {

    private static final long serialVersionUID = 1L;

    /**
     * Row count that the viewport height is sized for; it is kept so setRowHeight and fixSizes can
     * recompute the height with the last requested count.
     */
    protected int vis_row_count = 8;
    /**
     * Bounds of the screen configuration last found to contain the table's origin; getScreenBounds
     * reuses them for as long as the origin stays inside.
     */
    private Rectangle screenBounds; //used to cache the last used screenBounds
    
    /**
     * Mutators take the write side and getters the read side. Because the lock is reentrant, a
     * thread that already holds it can take it again, as getSelectedID does through
     * getSelectedRow.
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	/**
	 * Row captured when an action is handed to the task manager. While it is 0 or more,
	 * getSelectedRow returns it instead of the live selection, and the submitted task sets it back
	 * to -1.
	 */
	private int selectedRow = -1;
	
    /**
     * When true and a ContentPane is found, fireActionPerformed runs the listeners as a submitted
     * task instead of on the calling thread.
     */
    private boolean fireActionEventInTask = true;

	/**
	 * Both models are created in the super call so the model can then be given the column model;
	 * init afterwards builds the columns, loads the rows and wires up the Enter key and the mouse.
	 */
	public MenuTable(String helpId, EDynArray heading_info, EDynArray display_list, EDynArray id_list) {
		super(new MenuTableModel(), new MenuTableColumnModel());
		// The help ID is stored as the component name, which getHelpId reads back.
		this.setName(helpId);
		((MenuTableModel)this.getModel()).setColumnModel(this.getColumnModel());
		init(heading_info, display_list, id_list);		
	}

	public String getHelpId() {
		return this.getName();
	}
	
	/**
	 * Passes the one array as both the ID list and the display data.
	 */
	public void setData(EDynArray data) {
		setData(data, data);
	}

	/**
	 * Replaces the model's rows and then resizes the columns for the new text. fixSizes submits
	 * its own runner that takes the write lock again, which the reentrant lock allows on a thread
	 * that already holds it.
	 */
	public void setData(final EDynArray id_list, final EDynArray data) {
        EventThreadRunner.runMethod(new AbstractThreadSafeRunner((Object[]) null) {
        	  public void run() {
        			ReadWriteLockTools.getWriteLock(MenuTable.this.lock);
        	        try {
            			 ((MenuTableModel)MenuTable.this.getModel()).setData(id_list, data);
                         fixSizes(data);
        	        } finally {
        	           	ReadWriteLockTools.releaseWriteLock(MenuTable.this.lock);
        	        }
        	  }
        });		       
	}
	
	/**
	 * Adds rows to the model's current ones under the write lock, then reruns fixSizes with the
	 * appended array.
	 */
	public void appendData(final EDynArray id_list, final EDynArray data) {

        EventThreadRunner.runMethod(new AbstractThreadSafeRunner((Object[]) null) {
      	  public void run() {
      			ReadWriteLockTools.getWriteLock(MenuTable.this.lock);
      	        try {
          			 ((MenuTableModel)MenuTable.this.getModel()).appendData(id_list, data);
                       fixSizes(data);
      	        } finally {
      	           	ReadWriteLockTools.releaseWriteLock(MenuTable.this.lock);
      	        }
      	  }
      });		       
	      
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.JComponent#requestFocus()
	 */
	public void requestFocus() {

        EventThreadRunner.runMethod(new AbstractThreadSafeRunner((Object[]) null) {
      	   public void run() {
      		   MenuTable.super.requestFocus();  //Don't use writelock here
      	   }
        });
		
		
	}

	/**
	 * Reads the model's data under the read lock, so the read can't overlap a runner that holds
	 * the write lock.
	 */
	public EDynArray getData() {
		EDynArray e = null;
        ReadWriteLockTools.getReadLock(this.lock);
        try {
		   e = ((MenuTableModel)this.getModel()).getData();
        } finally {
        	ReadWriteLockTools.releaseReadLock(this.lock);
        }
		return e;
	}

	/**
	 * Empties the model under the write lock; this method doesn't rerun fixSizes or
	 * setVisibleRowCount, so column widths and viewport size keep their last values.
	 */
	public void clearTable() {
        EventThreadRunner.runMethod(new AbstractThreadSafeRunner((Object[]) null) {
        	public void run() {
      			ReadWriteLockTools.getWriteLock(MenuTable.this.lock);
      	        try {
                    ((MenuTableModel) MenuTable.this.getModel()).clearData();
      	        } finally {
      	        	ReadWriteLockTools.releaseWriteLock(MenuTable.this.lock);
      	        }
        	}
        });
	}

	/**
	 * Sizes each column to the widest of three values: its minimum width less 10, its cell text in
	 * data, and its header. The widths are then fitted to the room beside the table on its screen,
	 * and the viewport height is recomputed at the end.
	 */
	private void fixSizes(final EDynArray data) {
        EventThreadRunner.runMethod(new AbstractThreadSafeRunner((Object[]) null) {
      	 public void run() {
      			ReadWriteLockTools.getWriteLock(MenuTable.this.lock);
      	        try {
                    FontMetrics fm = getFontMetrics(getFont());
                    int col_ct = getColumnCount();
                    int row_ct = getRowCount();
                    int widths[] = new int[getColumnCount()];
                    
                    for (int i = 0; i < col_ct; i++) {
                        TableColumn c = getColumnModel().getColumn(i);
                        // Starting at the minimum minus 10 means that, in the branch that adds 10
                        // to every column, a column with no wider text comes back to its current
                        // minimum width.
                        widths[i] = c.getMinWidth() - 10;
                    }
                    
                    for (int row = 0; row < row_ct; row++) {
                        for (int col = 0; col < col_ct; col++) {
                            // Cells are read with 1-based indices (1, row + 1, col + 1), so table
                            // cell (0, 0) is taken from position (1, 1, 1) of data.
                            widths[col] = Math.max(widths[col], fm.stringWidth(data.toString(1, row + 1, col + 1)));
                        }
                    }
                    
                    for (int col = 0; col < col_ct; col++) {
                        TableColumn c = columnModel.getColumn(col);
                        String header = c.getHeaderValue().toString();
                        if (header != null && !header.equals("")) {
                            widths[col] = Math.max(widths[col], fm.stringWidth(header));
                        }
                    }
                    
                    // Room on the screen minus a 30-pixel margin. When no screen contains the
                    // table, getAvailWidth gives -1, the result is negative and no column width is
                    // changed.
                    int availWidth = getAvailWidth() - 30;
                    if (availWidth > 0) {
                        int totalWidth = 0;
                        for (int col = 0; col < col_ct; col++) {
                            totalWidth += widths[col];
                        }
                        // Widths that overflow are scaled down in proportion: for 200 and 300
                        // against 400 available, the ratio is 0.8, giving 160 and 240, and the
                        // last column then gets 10 more, making 250.
                        if (totalWidth > availWidth) {
                            double ratio = (double)availWidth / totalWidth;
                            for (int col = 0; col < col_ct; col++) {
                                widths[col] = (int)(widths[col] * ratio);
                            }
                            
                            for (int col = 0; col < col_ct; col++) {
                                TableColumn c = columnModel.getColumn(col);
                                if (col == col_ct - 1) {
                                    widths[col] += 10;
                                }
                                // Min and max are set to the width before the preferred width, so
                                // TableColumn can't clamp the preferred value. Max is then freed
                                // so the column can grow under AUTO_RESIZE_LAST_COLUMN, while min
                                // still stops it shrinking.
                                c.setMinWidth(widths[col]);
                                c.setMaxWidth(widths[col]);
                                c.setPreferredWidth(widths[col]);
                                c.setMaxWidth(Integer.MAX_VALUE);
                            }
                        } else {
                            for (int col = 0; col < col_ct; col++) {
                                TableColumn c = columnModel.getColumn(col);
                                String header = c.getHeaderValue().toString();
                                if (header != null && !header.equals("")) {
                                    // When everything fits, headers get 20 extra pixels and every
                                    // column 10 more; a 60-pixel header over 40-pixel text gives
                                    // 80, which is applied as 90.
                                    widths[col] = Math.max(widths[col], fm.stringWidth(header) + 20);
                                }
                                c.setMinWidth(widths[col] + 10);
                                c.setMaxWidth(widths[col] + 10);
                                c.setPreferredWidth(widths[col] + 10);
                                c.setMaxWidth(Integer.MAX_VALUE);
                            }
                        }
                    }

                    setVisibleRowCount(vis_row_count);	
      	        } finally {
      	           	ReadWriteLockTools.releaseWriteLock(MenuTable.this.lock);
      	        }
      	 }
        });
	  	      
	}
	
	/**
	 * Returns the larger of two spans: from the table's left edge to the screen's right edge, and
	 * from the screen's left edge to the table's right edge. With a screen at x 0 of width 1920
	 * and the table at x 1500 with width 300, max(420, 1800) = 1800. The result is -1 when the
	 * origin lies on no screen.
	 */
	private int getAvailWidth() {
        Point tablePos = new Point(0, 0);
        SwingUtilities.convertPointToScreen(tablePos, this);

        Rectangle screen = getScreenBounds(tablePos);
        if (screen == null) return -1;

        int sizeA = screen.x + screen.width - tablePos.x;
        int sizeB = tablePos.x + getWidth() - screen.x;

        return Math.max(sizeA, sizeB);
    }

	/**
	 * Returns the cached bounds while they contain the point. Otherwise it returns and caches the
	 * bounds of the first configuration, on any device, that contains the point, or null when none
	 * does.
	 */
	private Rectangle getScreenBounds(Point tablePos) {

		Rectangle screenBounds = this.screenBounds;
        if (screenBounds != null && screenBounds.contains(tablePos)) {
            return screenBounds;
        }

        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice gs[] = ge.getScreenDevices();

        for (int j=0; j<=gs.length-1; j++) {
            GraphicsDevice gd = gs[j];
            GraphicsConfiguration gc[] = gd.getConfigurations();
            for (int i=0; i<=gc.length-1; i++) {
                if(gc[i].getBounds().contains(tablePos)) {
                    screenBounds = gc[i].getBounds();
                    this.screenBounds = screenBounds;
                    return screenBounds;
                }
            }
        }
        return null;

	}
    /**
     * Sets the number of visible rows for the scrollpane. This will cause the preferredScrollableViewportSize
     * to be set
     * 
     * @param row_count
     *            number of visible rows
     */
    public void setVisibleRowCount(int row_count) {
    	
        
        
	// Compute header height
        int headersHeight = 0;
        // Header height counts only outside the classic look and feel; with the classic look the
        // viewport covers the rows alone.
        if (!EclipseUIDefaults.getSolarTheme().useClassicLookAndFeel()) {
        if (row_count > 0 && getColumnModel().getColumnCount() > 0) {
            TableColumn tableColumn = getColumnModel().getColumn(0);
            // Column 0's own header renderer is tried first, then the table header's default, so
            // the header is measured as it would be painted.
            TableCellRenderer renderer = tableColumn.getHeaderRenderer();
            if (renderer == null && getTableHeader() != null) {
                renderer = getTableHeader().getDefaultRenderer();
            }
            if (renderer != null) {
                Component component =
                    renderer.getTableCellRendererComponent(this,
                                                           tableColumn.getHeaderValue(),
                                                           false,
                                                           false,
                                                           -1,
                                                           0);
                headersHeight = component.getPreferredSize().height;
            }
            // Adds 3 pixels and never falls below one row height.
            headersHeight = Math.max (headersHeight + 3, getRowHeight());
        }
        }

        this.vis_row_count = row_count;
        int width = ((DefaultTableColumnModel)this.getColumnModel()).getTotalColumnWidth();
        // Only rows that exist are counted: with 8 visible rows asked for, 3 rows of height 16 and
        // a 20-pixel header, the height is 3 * 16 + max(23, 16) = 71.
        int height = Math.min(vis_row_count, this.getRowCount()) * this.getRowHeight() + headersHeight;
        this.setPreferredScrollableViewportSize(new Dimension(width, height));
    }

    /**
     * Gets the number of visible rows in this scrollpane
     * 
     * @return the number of visible rows for this scroll pane
     */
    public int getVisibleRowCount() {
        return this.vis_row_count;
    }

    /**
     * Passes an empty display list, which MenuTableColumnModel reads only to count columns when
     * heading_info is null.
     */
    public void setHeadingInfo(EDynArray heading_info) {
        setHeadingInfo(heading_info, new EDynArray());
        
    }
    
	/**
	 * Headers show only if some position (1, j, 1) of heading_info reads true, for j from 1 to
	 * dcount(1). A null heading_info, or one with none true, removes the table header. The column
	 * model is rebuilt either way, and a new JTableHeader is made when headers return after being
	 * removed.
	 */
	public void setHeadingInfo(final EDynArray heading_info, final EDynArray display_list) {
		EventThreadRunner.runMethod(new AbstractThreadSafeRunner((Object[]) null) {
			 public void run() {
	      			ReadWriteLockTools.getWriteLock(MenuTable.this.lock);
	      	        try {
		                boolean no_header = true;
		                if (heading_info != null) {
		                    for (int j=1; j<=heading_info.dcount(1); j++) {
		                        if (heading_info.toBoolean(1, j, 1)){
		                            no_header = false;
		                            break;
		                        }
		                    }
		                }
		                
		                ((MenuTableColumnModel)getColumnModel()).setHeadingInfo(heading_info, display_list);
		                
		                JTableHeader hdr = getTableHeader();
		                if (no_header) {
		                    hdr = null;
		                    setTableHeader(null);
		                } else if (hdr == null) {
		                    hdr = new JTableHeader(getColumnModel());
		                    setTableHeader(hdr);
		                }

		    	        // Dont allow moving or resizing
		                if (hdr != null) {
		                   getTableHeader().setReorderingAllowed(false);
		                   getTableHeader().setResizingAllowed(false);
		                }
	      	        } finally {
	      	           	ReadWriteLockTools.releaseWriteLock(MenuTable.this.lock);
	      	        }
			 }
		});		
    }

    /**
     * Keeps the preferred viewport height in step with the new row height.
     */
    public void setRowHeight(int height) {
        super.setRowHeight(height);
        this.setVisibleRowCount(this.vis_row_count);
    }
    
 
	/**
	 * Headings are set before data so the column model is rebuilt before setData's fixSizes
	 * measures the columns.
	 */
	protected void init(EDynArray heading_info, EDynArray display_list, EDynArray id_list) {

        // Arrange to auto-adjust column widths
        this.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        
        this.setHeadingInfo(heading_info, display_list);
        this.setData(id_list, display_list);
        
        // Remove grid lines
        this.setShowGrid(false);
 
		// Configure table
        this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Selects the first row at start; with no rows, getSelectedRow still reports -1 because it
        // checks the row count first.
        this.getSelectionModel().setSelectionInterval(0,0);
        
		// Mouse listener
		this.addMouseListener(this);
		
		// ENTER handler
		AbstractAction action = new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent evt) {
				MenuTable.this.fireActionPerformed();			
			}
		};
		
		// Build maps
		ActionMap am = this.getActionMap();
		// The Enter binding sits in the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map, so it works when
		// the table or a component inside it has focus. It takes the same firing path as a mouse
		// release.
		InputMap im= this.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		am.put("mt_enter", action);			
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER ,0), "mt_enter");
	}
	
	/**
	 * Returns the model's ID for the selected row, or an empty string when nothing is selected;
	 * this is the action command of each ActionEvent fired.
	 */
	public String getValue() {
		MenuTableModel mdl;
		String s = "";
		
		int selected_row = getSelectedRow();
		if (selected_row != -1) {
			mdl = (MenuTableModel)getModel();
			s = mdl.getIDAt(selected_row);
		}
		
		return s;
	}

	/* (non-Javadoc)
	 * @see javax.swing.JTable#getSelectedRow()
	 */
	public int getSelectedRow() {
	   // A row captured by fireActionPerformed overrides the live selection until its task ends,
	   // so listeners that run later see the row that was selected when the action fired.
	   if (this.selectedRow >= 0) return this.selectedRow;
	   int row = -1;
       ReadWriteLockTools.getReadLock(this.lock);
       try {
       	// An empty table reports -1, whatever the selection model holds.
       	if (getRowCount() < 1) {
    		row = -1;
    	} else {
    		row = super.getSelectedRow();
    	}
       } finally {
       	ReadWriteLockTools.releaseReadLock(this.lock);
       }
	   return row;
	}
	
	
	public String getSelectedID() {
		String s = null;
        ReadWriteLockTools.getReadLock(this.lock);
        try {
    		// Returns an empty string rather than null when nothing is selected.
    		int selected_row = getSelectedRow();
    		if (selected_row != -1) {
    			s = ((MenuTableModel)this.getModel()).getIDAt(selected_row);
    		} else {
    		    s = "";
    		}
        } finally {
        	ReadWriteLockTools.releaseReadLock(this.lock);
        }
		    return s;
	}

	/**
	 * With no selection it returns a new empty EDynArray instead of asking the model.
	 */
	public EDynArray getSelectedDisplayData() {
		EDynArray e = null;
        ReadWriteLockTools.getReadLock(this.lock);
        try {
		    int selected_row = getSelectedRow();
		    if (selected_row != -1) {
			    e = ((MenuTableModel)this.getModel()).getRowData(selected_row);
		    } else {
		    	e= new EDynArray();
		    }		
        } finally {
          ReadWriteLockTools.releaseReadLock(this.lock);
        }
		return e;
	}

	/**
	 * Inside the runner, a row at or past the row count throws IllegalArgumentException, a
	 * negative row clears the selection, and any other row is selected and scrolled into view.
	 */
	public void setSelectedRow(final int row) {
        EventThreadRunner.runMethod(new AbstractThreadSafeRunner((Object[]) null) {
       	 public void run() {
     			ReadWriteLockTools.getWriteLock(MenuTable.this.lock);
     	        try {
                    if (row >= getRowCount())
        				throw new IllegalArgumentException("Invalid Index");
        			else if (row < 0) {
        				getSelectionModel().clearSelection();
        			} else {
        			   getSelectionModel().setSelectionInterval(row, row);
        			   scrollRectToVisible(getCellRect(row, 0, true));
        			}
     	        } finally {
     	           	ReadWriteLockTools.releaseWriteLock(MenuTable.this.lock);
     	        }
       	 }
       });
	}

	/* (non-Javadoc)
	 * @see javax.swing.JTable#isCellEditable(int, int)
	 */
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	/**
	 * Scans from row 0 for the first model ID equal to id and falls back to row 0 when none
	 * matches. Column 0 is selected as well, and the row is scrolled into view.
	 */
	public void selectId(final String id) {
	    EventThreadRunner.runMethod(new AbstractThreadSafeRunner((Object[]) null) {
	      public void run() {
	          ReadWriteLockTools.getWriteLock(MenuTable.this.lock);
	          try {
	            MenuTableModel mdl = (MenuTableModel) getModel();
	            int pos = -1;
	            int ct = mdl.getRowCount();
	            for (int i = 0; i < ct; i++) {
	                if (id.equals(mdl.getIDAt(i))) {
	                    pos = i;
	                    break;
	                }
	            }
	            if (pos < 0)
	                pos = 0;
	            getSelectionModel().setSelectionInterval(pos, pos);
	            columnModel.getSelectionModel().setSelectionInterval(0, 0);
	            scrollRectToVisible(getCellRect(pos, 0, true));
	          } finally {
	              ReadWriteLockTools.releaseWriteLock(MenuTable.this.lock);
	          }
	      }
	    });
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent evt) {		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public void mouseEntered(MouseEvent evt) {	
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited(MouseEvent evt) {		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(MouseEvent evt) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(MouseEvent evt) {
		// Any mouse release on the table fires the action with the ID of the current selection.
		fireActionPerformed();
	}
	
	/**
	 * Listeners are kept in JComponent's listenerList under ActionListener.class, beside any other
	 * listener types stored there.
	 */
	public synchronized void addActionListener(ActionListener l) {
		listenerList.add(ActionListener.class, l);
	}
		
	public synchronized void removeActionListener(ActionListener l) {
		listenerList.remove(ActionListener.class, l);
	}

	/**
	 * When a ContentPane is found and the flag is set, the selected row is saved into selectedRow
	 * and the listeners run as a task on the pane's task manager. The finally clears the saved row
	 * even if a listener throws. Otherwise the listeners run at once on the calling thread.
	 */
	protected void fireActionPerformed() {
        ContentPane cp = findParentContentPane();
        if (cp != null && this.isFireActionEventInTask()) {
            this.selectedRow = this.getSelectedRow();
        cp.getTaskManager().submitTask(
                new Runnable() {
                    public void run() {
                        try {
                            fireActionPerformedImpl();
                        } finally {
                            selectedRow = -1;
                        }
                    }
                });
        } else {
            fireActionPerformedImpl();
        }
    }
	/** This will fire an actionPerformed
	 */
    protected void fireActionPerformedImpl() {
		// listenerList holds (class, listener) pairs in one array, so stepping back by 2 visits
		// each listener, newest first.
		Object[] listeners = listenerList.getListenerList();
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getValue());	
		for (int i = listeners.length - 2; i >= 0; i-=2) {
			if (listeners[i] == ActionListener.class) {
				((ActionListener)listeners[i+1]).actionPerformed(e);				
			}
		}
	}
	
    /**
     * Looks for a ContentPane among the ancestors. Failing that, it takes the nearest JFrame or
     * JDialog ancestor and, if its content pane is an EclipseFrame.ContainingPanel, returns that
     * panel's ContentPane; otherwise it returns null.
     */
    public ContentPane findParentContentPane() {
        Component c = this;
        while (c != null && !(c instanceof ContentPane))
            c = c.getParent();
        ContentPane parent_cp = (ContentPane) c;
        if (parent_cp == null) {
            c = this;
            while (c != null && !(c instanceof JFrame) && !(c instanceof JDialog))
                c = c.getParent();
            
            if (c instanceof JFrame) {
                Container con = ((JFrame) c).getContentPane();
                
                if (con instanceof EclipseFrame.ContainingPanel) {
                    parent_cp = ((EclipseFrame.ContainingPanel) con).getContentPane();
                } 
            } else if (c instanceof JDialog) {
                Container con = ((JDialog) c).getContentPane();
                
                if (con instanceof EclipseFrame.ContainingPanel) {
                    parent_cp = ((EclipseFrame.ContainingPanel) con).getContentPane();
                } 
            }
        }
        return parent_cp;
    }

	/**
	 * @return the fireActionEventInTask
	 */
	public boolean isFireActionEventInTask() {
		return fireActionEventInTask;
	}

	/**
	 * @param fireActionEventInTask the fireActionEventInTask to set
	 */
	public void setFireActionEventInTask(boolean fireActionEventInTask) {
		this.fireActionEventInTask = fireActionEventInTask;
	}

}
