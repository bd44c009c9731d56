/*
 * Extends the basic Swing table UI with keyboard and mouse handling for EclipseTable.
 * installKeyboardActions swaps the Tab actions for TabAction, which moves to the next editable
 * column. It then wraps the selection actions in FocusProxyAction, and wraps the four arrow
 * actions in ArrowNavigationAction, which moves focus out of the table when the selection is
 * already at an edge. The mouse handler can hold back a press, and the release that follows it,
 * while a focused editor decides whether to give up focus, and replays both later through run.
 */
package com.obnedor.table;

import com.obnedor.ContentPane;
import com.obnedor.EComponent;
import com.obnedor.EFocusHandler;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputValidationTools;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.SwingConstants;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicTableUI;

public class EclipseTableUI extends BasicTableUI
{
	public void setContentPane(ContentPane parent)
	{
		parentPane = parent;
	}

	public ContentPane getContentPane()
	{
		return parentPane;
	}

    /**
     * Tab and Shift+Tab scan from the current cell for an editable column, wrapping into the
     * adjacent row, and select it only if that row exists.
     */
    protected class TabAction extends AbstractAction
    {
        public TabAction(boolean is_forward)
        {
            forward = is_forward;
        }

        @Override
		public void actionPerformed(ActionEvent e) 
        {
            EclipseTable t = (EclipseTable)e.getSource();
            int col_ct = t.getColumnCount();
            int row_ct = t.getRowCount();
            // With nothing selected, -1 is clamped to 0, so the scan starts from the first cell.
            int col = Math.max(t.getSelectedColumn(), 0);
            int row = Math.max(t.getSelectedRow(), 0);
            int new_row = row;
            int new_col = -1;
            if (forward)
            {
                // The loop visits col_ct columns starting after the current one, so the current
                // column itself is tested last. Crossing the right edge wraps to column 0 one row
                // down. Example with 4 columns, row 5 and column 2 selected, and only column 1
                // editable: column 3 fails, column 0 on row 6 fails, then column 1 on row 6 is
                // chosen.
                for(int c=0, tmp_col = col+1; c < col_ct; ++c, ++tmp_col)
                {
                    if (tmp_col >= col_ct)
                    {
                        tmp_col = 0;
                        ++new_row;
                    }
                    EclipseTableColumn column = (EclipseTableColumn)t.getColumnModel().getColumn(tmp_col);
                    // A column flagged isPrevTabFocus is skipped only when the command is "\n" or
                    // "selectNextColumnCell"; other commands can still land on it.
                    boolean allowsFocus = !column.isPrevTabFocus() || (!e.getActionCommand().equals("\n") && !e.getActionCommand().equals("selectNextColumnCell"));
                    if (column.isEditable() && allowsFocus)
                    {
                        new_col = tmp_col;
                        break;
                    }
                }

                if (new_col == -1)  // None of the cells are focusable
                {
                    // With no editable column, this falls back to a plain one-cell move on the
                    // same row, which the check below may wrap.
                    new_col = col + 1;
                    new_row = row;
                }

                if (new_col >= col_ct)
                {
                    new_col = 0;  // Wrap to the first column of the next row
                    ++new_row;
                }
            }
            else  // We are going backwards
            {
                // Mirrors the forward scan, moving left and wrapping to the last column one row
                // up.
                for(int c=0, tmp_col=col-1; c < col_ct; ++c, --tmp_col)
                {
                    if (tmp_col < 0)
                    {
                        tmp_col = col_ct - 1;
                        --new_row;
                    }
                    EclipseTableColumn column = (EclipseTableColumn)t.getColumnModel().getColumn(tmp_col);
                    boolean allowsFocus = !column.isPrevTabFocus() || (!e.getActionCommand().equals("\n") && !e.getActionCommand().equals("selectNextColumnCell"));
                    if (column.isEditable() && allowsFocus)
                    {
                        new_col = tmp_col;
                        break;
                    }
                }

                if (new_col == -1)  // None of the cells are focusable
                {
                    new_col = col - 1;
                    new_row = row;
                }

                if (new_col < 0)
                {
                    new_col = col_ct - 1;  // Wrap to the last column of the previous row
                    --new_row;
                }
            }

            // A move past the first or last row is dropped, so the selection stays where it is at
            // the table's ends.
            if(new_row >= 0 && new_row < row_ct)
            {
                t.selectCellAt(new_row,new_col);
            }
        }

        private boolean forward;
    }

    /**
     * Wraps a stock arrow action. The direction comes from the action name, and any name other
     * than the four arrow selections is rejected with IllegalArgumentException.
     */
    private class ArrowNavigationAction extends AbstractAction
    {
        public ArrowNavigationAction(Action parent_action, String action_name)
        {
            super((String)parent_action.getValue(Action.NAME));
            this.parent_action = parent_action;
            if (action_name.equals("selectPreviousRow"))
                direction = SwingConstants.NORTH;
            else if (action_name.equals("selectNextRow"))
                direction = SwingConstants.SOUTH;
            else if (action_name.equals("selectPreviousColumn"))
                direction = SwingConstants.WEST;
            else if (action_name.equals("selectNextColumn"))
                direction = SwingConstants.EAST;
            else
                throw new IllegalArgumentException("Invalid Arrow Key");
        }

        @Override
		public void actionPerformed(ActionEvent e)
        {
            EclipseTable t = (EclipseTable)e.getSource();
            // The edge test runs before the wrapped action because that action changes the
            // selection; for example, NORTH with row 0 selected sets transfer.
            boolean transfer = false;
            switch (direction)
            {
                case SwingConstants.NORTH:
                    if (t.getSelectedRow() == 0)
                        transfer = true;
                    break;
                case SwingConstants.SOUTH:
                    if (t.getSelectedRow() == t.getRowCount()-1)
                        transfer = true;
                    break;
                case SwingConstants.EAST:
                    if (t.getSelectedColumn() == t.getColumnCount()-1)
                        transfer = true;
                    break;
                case SwingConstants.WEST:
                    if (t.getSelectedColumn() == 0)
                        transfer = true;
                    break;
            }
            if (parent_action != null)
                parent_action.actionPerformed(e);
            // At an edge, focus leaves the table only if the table allows arrow traversal in that
            // direction, but the boundary event fires either way.
            if (transfer)
            {
                if (t.isArrowTraversable(direction))
                    EFocusHandler.focusNextComponentInDirection(t, direction);
                t.fireTableBoundryChanged(direction);
            }
        }

        private Action parent_action;
        private int direction;
    }

    @Override
    protected void installKeyboardActions()
    {
        // Order matters because each install wraps whatever is currently mapped. The TabActions go
        // in first so they get proxied, and the arrow actions then wrap the already proxied
        // selection actions.
        super.installKeyboardActions();
        ActionMap amap = table.getActionMap();
        amap.put("selectNextColumnCell", new TabAction(true));
        amap.put("selectPreviousColumnCell", new TabAction(false));
        installFocusProxy(amap, "selectNextColumn");
        installFocusProxy(amap, "selectPreviousColumn");
        installFocusProxy(amap, "selectNextRow");
        installFocusProxy(amap, "selectPreviousRow");
        installFocusProxy(amap, "selectNextColumnCell");
        installFocusProxy(amap, "selectPreviousColumnCell");
        installFocusProxy(amap, "selectNextRowCell");
        installFocusProxy(amap, "selectPreviousRowCell");
        installArrowAction(amap, "selectNextRow");
        installArrowAction(amap, "selectPreviousRow");
        installArrowAction(amap, "selectNextColumn");
        installArrowAction(amap, "selectPreviousColumn");
    }

    @Override
	protected MouseInputListener createMouseInputListener()
    {
        return new EMouseInputHandler();
    }

    /**
     * Holds at most one pending press and one pending release, guarded by the handler's own lock.
     * It implements Runnable so it can be registered with EFocusHandler to replay them.
     */
    public class EMouseInputHandler extends BasicTableUI.MouseInputHandler implements Runnable{
    	public EMouseInputHandler(){
    		super();
    	}
    	
    	@Override
    	public void mousePressed(final MouseEvent e){
    		Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
    		boolean startTask = false;
    		// When the focus owner is the pane's unvalidated input field, the press is handed to
    		// the pane's task manager instead of running now. On that path the basic press
    		// handling is skipped (doSuper is false).
    		if(parentPane != null && c instanceof InputField){
    			InputField f = InputValidationTools.getUnvalidatedFocusedField(parentPane);
    			if(f != null && f == c){
    				startTask = true;
    			}
    		}
    		
    		if(startTask){
    			parentPane.getTaskManager().submitTask(new Runnable(){
    				public void run(){
    					doMousePressed(e, false);
    				}
    			});
    		} else {
    			doMousePressed(e, true);
    		}
    	}
    	
    	protected void doMousePressed(MouseEvent e, boolean doSuper){
    		EclipseTable t = (EclipseTable)e.getSource();
    		// While a cell is being edited and an EComponent owns focus, the press is saved and
    		// this handler is registered as the transfer target before asking whether focus can be
    		// released. On refusal the method returns with the press still saved, so run can
    		// replay it.
    		if(t.isEditing()){
    			Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
    			if(c instanceof EComponent){
    				synchronized(this){
    					pressed_event = e;
    					released_event = null;
    				}
    				EFocusHandler.setTransferTargetAction(t, this);
    				if(!EFocusHandler.canReleaseFocus((EComponent)c, t, false, false)) return;
    				synchronized(this){
    					pressed_event = null;
    					released_event = null;
    				}
    			}
    		}
    		if(doSuper){
    			// Autoscroll is turned off during the basic press handling and restored in
    			// finally, even if that handling throws.
    			boolean autoScroll = t.getAutoscrolls();
    			t.setAutoscrolls(false);
    			try{
    				synchronized(this){
    					pressed_event = null;
    					released_event = null;
    				}
    				super.mousePressed(e);
    			} finally {
    				t.setAutoscrolls(autoScroll);
    			}
    		}
    	}
    	
    	@Override
    	public void mouseReleased(MouseEvent e){
    		synchronized(this){
    			// A release that arrives while a press is held back is stored instead of
    			// processed, which keeps the pair in order for run.
    			if(pressed_event != null){
    				released_event = e;
    				return;
    			}
    		}
    		super.mouseReleased(e);
    	}
    	
    	protected MouseEvent pressed_event = null;
    	protected MouseEvent released_event = null;
    	
		@Override
		public void run(){
			// Takes and clears each saved event under the lock, then replays the press before the
			// release outside the lock.
			MouseEvent savedEvent;
			synchronized(this){
				savedEvent = pressed_event;
				pressed_event = null;
			}
			if(savedEvent != null){
				super.mousePressed(savedEvent);
			}
			synchronized(this){
				savedEvent = released_event;
				released_event = null;
			}
			if(savedEvent != null){
				super.mouseReleased(savedEvent);
			}
		}
    }
    
    /**
     * Wraps an existing action in FocusProxyAction; if the name has no action, it logs an error
     * and leaves the map unchanged.
     */
    protected void installFocusProxy(ActionMap amap, String action_name)
    {
        Action action = amap.get(action_name);
        if (action == null){
        	LOGGER.error("Action Map was NULL! Action may not have been installed on the table!");
        	return;
        }
        amap.put(action_name, new FocusProxyAction(this, action));
    }

    protected void installArrowAction(ActionMap amap, String arrow_action)
    {
        amap.put(arrow_action, new ArrowNavigationAction(amap.get(arrow_action), arrow_action));
    }

    /**
     * Only ever sets the flag; clearing it goes through the package-private setter.
     */
    public void vetoFocusXfer()
    {
        setVetoFocusXfer(true);
    }

    void setVetoFocusXfer(boolean value)
    {
        vetoFocusXfer = value;
    }
    
    boolean isVetoFocusXfer()
    {
        return vetoFocusXfer;
    }
    
    protected ContentPane parentPane;
    private boolean vetoFocusXfer = false;
    private Logger LOGGER = Logger.getLogger(EclipseTableUI.class);
}
