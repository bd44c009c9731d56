/*
 * A Swing push button that sends its action events through a content pane's task manager and can
 * hold a click back until the focused input field agrees to give up focus. A click or Enter makes
 * EButtonModel run canFireAction, on the task manager or inline. The model notifies the button
 * only when that returns true, and the button's fireActionPerformed then reaches eventDelegate and
 * the listeners added through addActionListener. Enabled state and text are written on the event
 * thread under write locks and read under the matching read locks: lock covers enabled state and
 * focus requests, textLock covers the text. The content pane comes from an EComponentDelegate that
 * follows the button's ancestors.
 */
package com.obnedor;

import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputFieldEditor;
import com.obnedor.table.EclipseTable;
import com.intuit.dms.client.uif.threading.AbstractThreadSafeRunner;
import com.intuit.dms.client.uif.threading.EventThreadRunner;
import com.intuit.dms.client.uif.threading.EventType;
import com.intuit.dms.client.uif.threading.TaskManager;
import com.intuit.dms.client.uif.threading.TaskManagerProvider;
import com.intuit.dms.client.uif.threading.ThreadEventMethod;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.swing.Action;
import javax.swing.DefaultButtonModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class EButton extends JButton implements EComponent, MouseListener
{	
	/**
	 * The general purpose locks for the EButton.
	 */
	protected ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	/**
	 * Guards only the text, so getText and setText never wait on lock.
	 */
	protected ReentrantReadWriteLock textLock = new ReentrantReadWriteLock(); 
	/**
	 * Holds the listeners registered through addActionListener and receives the button's own
	 * action events for them; it is created lazily by createEventDelegate.
	 */
	protected EventDispatchDelegate eventDelegate;

	public EButton()
	{
		super();
		init();
	}
	
	public EButton(String text)
	{
		super(text);
		init();
	}

	public EButton(String help_id, Action a)
	{
		// AbstractButton.setAction registers the Action through addActionListener while super(a)
		// runs, before init; the override then creates eventDelegate early, and init keeps it
		// because createEventDelegate returns when one already exists.
		super(a);
		init();
		this.help_id = help_id;
	}

	public EButton(String help_id, Icon icon)
	{
		super(icon);
		init();
		this.help_id = help_id;
	}

	public EButton(String help_id, String text)
	{
		super(text);
		init();
		this.help_id = help_id;
	}

	public EButton(String help_id, String text, Icon icon)
	{
		super(text, icon);
		init();
		this.help_id = help_id;
	}
	
	public EButton(String help_id,String text, char mnemonic, ActionListener listener)
	{
		super(text);
		init();
		this.help_id = help_id;
		// The listener goes into eventDelegate, and the mnemonic is stored in the EButtonModel
		// that init installed.
		this.addActionListener(listener);
		this.setMnemonic(mnemonic);
	}

	private void init()
	{
		// Keeps this button from becoming a root pane's default button.
		setDefaultCapable(false);
		comp_delegate = new EComponentDelegate(this);
		InputMap imap = getInputMap(WHEN_FOCUSED);
		// Binds Enter press and release to the same "pressed" and "released" actions the button UI
		// uses for Space, so Enter clicks a focused button.
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0,false), "pressed");
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0,true), "released");
		
		/* Setup the event dispatching (pushing the event notification across threads).
		 * Listeners are notified through the task manager of the parent content pane.
		 */
		createEventDelegate();
		// Uses super.addActionListener so the delegate sits in the button's own listener list;
		// going through the override would add the delegate to itself.
		super.addActionListener(eventDelegate);
		
		this.addMouseListener(this);
		// Fires the button's action event directly, skipping the model and canFireAction;
		// canFireAction hands it to EFocusHandler as the transfer target action.
		targetRunnable = new Runnable() { public void run() { fireActionPerformed(new ActionEvent(getModel(),ActionEvent.ACTION_PERFORMED,getActionCommand(),EventQueue.getMostRecentEventTime(),0));}};
		// Installing EButtonModel makes every press go through its fireActionPerformed.
		setModel(new EButtonModel());
	}
	
	private void createEventDelegate()
	{
		if (eventDelegate != null)
			return;
		// The pane is looked up on each call, so the current pane's task manager is used and null
		// is returned while the button is detached.
		TaskManagerProvider manager = new TaskManagerProvider() { public TaskManager getTaskManager() { ContentPane p = getContentPane(); if (p != null) return p.getTaskManager(); return null;}};
		eventDelegate = new EventDispatchDelegate(manager);
	}

	public boolean isCurrentFocusOwner()
	{
		return hasFocus();
	}
	
	@Override
	public void addActionListener(ActionListener l)
	{
		createEventDelegate();
		this.eventDelegate.addEventListener(EventType.ACTION_LISTENER, l);
	}
	
	@Override
	public void removeActionListener(ActionListener l)
	{
		this.eventDelegate.removeEventListener(EventType.ACTION_LISTENER, l);
	}

	public void removeNotify()
	{
		// mouseExited normally clears the hover border; this clears it when the button is removed
		// while still hovered.
		if (hover_enabled)
			setBorderPainted(false);
		
		super.removeNotify();
	}
	
	
	public String getHelpID()
	{
		return help_id;
	}

	public void clearValue()
	{
	}
	
	public void setHoverEnabled(boolean enabled)
	{
		hover_enabled = enabled;
		// Hover mode hides the border until mouseEntered; turning hover off shows the border
		// permanently.
		setBorderPainted(!hover_enabled);
	}
	
	public boolean isTableCellEditor()
	{
		return is_cell_editor;
	}
	
	public void setIsTableCellEditor(boolean is_cell_editor)
	{
		this.is_cell_editor = is_cell_editor;
	}
	

	public int canReleaseFocus(EComponent new_target, boolean help, boolean close_window)
	{
		// Buttons never block focus from leaving them.
		return EComponent.RELEASE_TRUE;
	}
	
	public void componentActivated(Object source)
	{
	}
	
	public void componentDeactivated(Object source)
	{
	}
	
	public void requestFocus()
	{
		/* Push the request for focus to the event thread for processing. */
		EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {public void run() {ReadWriteLockTools.getWriteLock(lock); try {requestFocusInWindow();} finally {ReadWriteLockTools.releaseWriteLock(lock);}}});
	}
	
	public void mouseEntered(MouseEvent e)
	{
		if (hover_enabled)
			setBorderPainted(true);
	}
	
	public void mouseExited(MouseEvent e)
	{		
		if (hover_enabled)
			setBorderPainted(false);
	}
	
	public void mousePressed(MouseEvent e)
	{		
	}
	
	public void mouseReleased(MouseEvent e)
	{
	}
	
	public void mouseClicked(MouseEvent e)
	{
	}
	
	public boolean isFocusable()
	{
		// All three must hold, so a disabled button or one set with setFocusTraversable(false) is
		// skipped even when Swing would accept it.
		return isEnabled() && is_focus_traversable && super.isFocusable();
	}
	
	public void setFocusTraversable(boolean traversable)
	{
		is_focus_traversable = traversable;
	}

	public ContentPane getContentPane()
	{
		return comp_delegate.getParentContentPane();
	}
	
	public EComponent getFocusParent()
	{
		return null;
	}

	public void setHelpID(String help_id)
	{
		this.help_id = help_id;
	}
	
	public void setEnabled(boolean enabled)
	{
		// The runner calls super.setEnabled on the event thread under the write lock, so
		// isEnabled, which takes the read lock, never reads during the change.
		EventThreadRunner.runMethod(new EButtonThreadSafeRunner(ThreadEventMethod.SET_ENABLED,new Boolean(enabled)));
	}
	
	@Override
	public boolean isEnabled()
	{
		ReadWriteLockTools.getReadLock(lock);
		boolean result = true; 
		try 
		{
			result = super.isEnabled();
		}
		finally
		{
			ReadWriteLockTools.releaseReadLock(lock);
		}
		return result;
	}
	
	public void setText(String text)
	{
		EventThreadRunner.runMethod(new EButtonThreadSafeRunner(ThreadEventMethod.SET_TEXT,text));
	}
	
	public String getText()
	{
		ReadWriteLockTools.getReadLock(textLock);
		String result = null; 
		try 
		{
			result = super.getText();
		}
		finally
		{
			ReadWriteLockTools.releaseReadLock(textLock);
		}
		return result;
	}

	
	/**
	 * Carries out the locked writes for setEnabled and setText; method picks the case and
	 * params[0] holds the Boolean or String the caller passed.
	 */
	protected class EButtonThreadSafeRunner extends AbstractThreadSafeRunner
	{
		public EButtonThreadSafeRunner(ThreadEventMethod method, Object... params)
		{
			super(method,params);
		}
		
		public void run()
		{
			result = null;
			switch(method)
			{
				case SET_ENABLED:
					ReadWriteLockTools.getWriteLock(lock);
	    			try
	    			{
	    				EButton.super.setEnabled((Boolean)params[0]);
	    			}
	    			finally
	    			{
	    				ReadWriteLockTools.releaseWriteLock(lock);
	    			}
	    		break;
	    		case SET_TEXT:
	    			ReadWriteLockTools.getWriteLock(textLock);
	    			try
	    			{
	    				EButton.super.setText((String)params[0]);
	    			}
	    			finally
	    			{
	    				ReadWriteLockTools.releaseWriteLock(textLock);
	    			}
	    	}	
	    }
    }	

	
	/**
	 * Returns true when this button owns focus, is an InputField button, when the focus owner is
	 * not an EComponent, or when no validating InputField is involved; otherwise it registers
	 * targetRunnable with EFocusHandler, asks whether the field can release focus, and returns
	 * false so the model does not fire.
	 */
	protected boolean canFireAction()
	{
		Component comp = EKeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		if (comp == this)
			return true;
		
		if ((this instanceof InputField.InputFieldButton) || (this instanceof InputField.MultiInputFieldButton))
		   return true;
		
		if(comp != null && comp instanceof EComponent)
		{	
			InputField field = null;
						
			if (comp instanceof InputFieldEditor)
				field = ((InputFieldEditor)comp).getInputField();
			else if (comp instanceof InputField)
				field = (InputField)comp;
			
			if (field == null || !field.shouldValidateField())
				return true;

			// A button whose text is Exit in any letter case fires at once while an initial ID
			// field has focus.
			boolean isExit = getText().equalsIgnoreCase("Exit");
						
			if(isExit && field.isInitialIDField())
				return true;
			
			EComponent toComp = this;
			EclipseTable table = null;
								
			// Example: focus in a validating InputField used as an EclipseTable cell editor finds
			// the table, passes it to canReleaseFocus and returns false.
			if (((EComponent)comp).isTableCellEditor())
				table = (EclipseTable)SwingUtilities.getAncestorOfClass(EclipseTable.class, comp);
			if(table != null)
				toComp = table;

			EFocusHandler.setTransferTargetAction((EComponent)comp, targetRunnable);
			EFocusHandler.canReleaseFocus((EComponent)comp, table, false, isExit);
			return false;
		}
		return true;		
	}
	
	private boolean hover_enabled = false;
	private	boolean is_focus_traversable = true;
	private EComponentDelegate comp_delegate;
	private	boolean is_cell_editor = false;
	protected String help_id = "";
	protected Runnable targetRunnable;
	
	protected class EButtonModel extends DefaultButtonModel
	{
		public void fireActionPerformed(final ActionEvent e)
		{
			Runnable r = new Runnable()
			{
				public void run()
				{
					if (canFireAction())
						doActionPerformed(e);
				}
			};
			// The check is queued only on the event thread with a known pane; calls from other
			// threads, or before the button is inside a content pane, run it inline.
			if (comp_delegate.getParentContentPane() != null && SwingUtilities.isEventDispatchThread())
				comp_delegate.getParentContentPane().getTaskManager().submitTask(r);
			else
				r.run();
		}
		
		protected void doActionPerformed(ActionEvent e)
		{
			super.fireActionPerformed(e);
		}
	}
	
	public void setBGColor( Color color )
	{
		// Replaces any existing icon with a color swatch.
		setIcon( new ColorImage( color ) );
	}
	
	public void setBGColor( Color color, Image imgage, int top, int left )
	{
		setIcon( new ColorImage( color, imgage, top, left ) );
	}
	
	private class ColorImage extends ImageIcon
	{
		private Color color;
		private Image imgage;
		private int topInset;
		private int leftInset;
		
		public ColorImage( Color col )
		{
			color = col;
		}
		
		public ColorImage( Color col, Image img, int top, int left )
		{
			color = col;
			this.imgage = img;
			this.topInset = top;
			this.leftInset = left;
		}
		

		/**
		 * Fills the button inset 5 pixels on each side: a 100x30 button gets a 90x20 rectangle at
		 * (5,5). The image origin is pulled back by the insets and falls to 5 when not larger:
		 * x=12 with topInset=4 gives 8, x=3 gives 5.
		 */
		public synchronized void paintIcon( Component c, Graphics g, int x, int y )
		{
			g.setColor( color );
			g.fillRect( 5,5,c.getWidth()-10, c.getHeight()-10 );
			if ( imgage != null )
			{
				x = (x > topInset  ? x - topInset  : 5);
				y = (y > leftInset ? y - leftInset : 5);
				g.drawImage( imgage, x, y, c );
			}
		}
		
	}
	
}
