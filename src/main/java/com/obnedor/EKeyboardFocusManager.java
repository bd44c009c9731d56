/*
 * Keyboard focus manager that, on every dispatched event, resets the auto-relog access timestamp
 * and the session's inactivity before adding three behaviors to the default dispatch. Left clicks
 * on unfocused components are tracked from press to release and handed to the content pane's
 * EFocusTraversalPolicy as the transfer trigger target. An Alt press and release that straddle a
 * focus change get a synthetic key between them. Each permanent focus gain is offered to vetoable
 * listeners, with focus sent back to the previous owner on a veto. The constructor stores itself
 * in a static field read by getClickedComponent.
 */
package com.obnedor;

import com.obnedor.system.SessionTracking;
import com.intuit.dms.framework.logging.Logger;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.lang.ref.WeakReference;

/**
 * Mostly unmodified keyboard focus manager, with some exceptions
 */

public class EKeyboardFocusManager extends DefaultKeyboardFocusManager
{
	public EKeyboardFocusManager()
	{
		super();
		instance = this;
	}
	
	public boolean dispatchEvent(AWTEvent e)
	{
		AutoRelogManager.getInstance().resetAccessTimeStamp();
		SessionTracking.getInstance().resetInactive();
		
		if (e.getID() == MouseEvent.MOUSE_PRESSED)
		{
			MouseEvent event = (MouseEvent)e;
			if (event.getButton() == MouseEvent.BUTTON1)
			{
				clickedComponent = null;
				if (e.getSource() instanceof Component)
				{
					clickedComponent = (Component)e.getSource();
					if (!clickedComponent.hasFocus() && !(clickedComponent instanceof EclipseGlassPane))
					{
						EFocusTraversalPolicy eftp = getFocusTraversalPolicy(clickedComponent);
						// Transfer state is cleared only when the click lands on a different
						// component than last time, so repeated clicks on one component keep it.
						if (eftp != null && clickedComponent != previousClickedComponent)
							eftp.clearTransferState();
						previousClickedComponent = clickedComponent;
					}
					else
						clickedComponent = null;
				}
			}
		}
		if (e.getID() == MouseEvent.MOUSE_RELEASED && clickedComponent != null)
		{
			MouseEvent event = (MouseEvent)e;
			if(event.getButton() == MouseEvent.BUTTON1)
			{
				// Only a release still over the pressed component counts; the lookup uses the
				// release point in the source's coordinates.
				if(clickedComponent == event.getComponent().getComponentAt(event.getPoint()))
				{
					if(clickedComponent.isEnabled() && clickedComponent instanceof Component)
					{
						// shouldn't transfer focus to disabled buttons
						if(!clickedComponent.hasFocus())
						{
							// The policy comes from the current focus owner's content pane, not
							// the clicked one's; an owner that is not an EComponent yields no
							// policy.
							EFocusTraversalPolicy eftp = getFocusTraversalPolicy(this.getFocusOwner());
							if(eftp != null)
							{
								eftp.setTransferTriggerTarget(clickedComponent);
							}
						}
					}
				}
			}
			clickedComponent = null;
		}
		// if this is a MouseClicked source component should be the same as clickedComponent
		else if (e.getID() == MouseEvent.MOUSE_CLICKED && clickedComponent != null)
		{
			if (((MouseEvent)e).getButton() == MouseEvent.BUTTON1)
			{
				if (e.getSource() == clickedComponent)
				{
					clickedComponent = null;
					((MouseEvent)e).consume();
					return true;
				}
				else clickedComponent = null;
			}
		}
		
		if (e instanceof KeyEvent) 
		{
			// Any non-Alt key clears the record, so the check below applies only to an
			// uninterrupted Alt press and release.
			if (((KeyEvent)e).getKeyCode() == KeyEvent.VK_ALT)
			{
				if (e.getID() == KeyEvent.KEY_PRESSED) 
				{
					altFocusComponent = new WeakReference<Component>(getFocusOwner());
				} 
				else if (e.getID() == KeyEvent.KEY_RELEASED) 
				{
					WeakReference<Component> altFocusComponent = this.altFocusComponent;
                    Component afc = altFocusComponent == null ? null : altFocusComponent
									.get();
					// A cleared weak reference gives null, which counts as a change unless there
					// is also no focus owner.
					if (afc != getFocusOwner()) 
					{
						blockAltKeyAction((KeyEvent)e);
					}
					this.altFocusComponent = null;
				}
			} 
			else 
				altFocusComponent = null;
		}

		boolean result = super.dispatchEvent(e);
		if (e.getID() == FocusEvent.FOCUS_GAINED)
		{
			FocusEvent fe = (FocusEvent)e;
			if (!fe.isTemporary())
			{
				Component focusTo = fe.getComponent();
				Component focusFrom = fe.getOppositeComponent();
				// While a veto is being undone, the next permanent gain is not checked, so moving
				// focus back cannot raise a second veto.
				if (vetoedComponent == null)
				{
					try
					{
						fireVetoableChange("ePermanentFocusOwner", focusFrom, focusTo);
					} catch (PropertyVetoException pve)
					{
						// we need to undo the focus change, but we need to do it
						// outside of the following comparison, since requesting
						// the focus causes an event again and we don't want a
						// circular exception
						vetoedComponent = focusFrom;
						if (vetoedComponent != null)
							vetoedComponent.requestFocus();
					}
				}
				else
				{
					// Either outcome clears the pending veto; a gain elsewhere is also logged.
					if (vetoedComponent == focusTo)
					{
						vetoedComponent = null;
					}
					else
					{
						if (vetoedComponent != focusTo)
						{
							Logger.getLogger(getClass()).warn("Focus goes to the wrong component. Clearing vetoed component...");
							vetoedComponent = null;
						}
					}
				}
			}
		}

		return result;
	}
	
	/**
	 * Sends a PAUSE press and release with no modifiers through the default handling, so another
	 * key appears between Alt's press and release.
	 */
	private void blockAltKeyAction(KeyEvent e) 
	{
		KeyEvent fakeKeyEvent = new KeyEvent((Component) e.getSource(),
							KeyEvent.KEY_PRESSED, e.getWhen(), 0,
							KeyEvent.VK_PAUSE);
		super.dispatchEvent(fakeKeyEvent);
		fakeKeyEvent = new KeyEvent((Component) e.getSource(),
							KeyEvent.KEY_RELEASED, e.getWhen(), 0,
							KeyEvent.VK_PAUSE);
		super.dispatchEvent(fakeKeyEvent);
	}
	
	private EFocusTraversalPolicy getFocusTraversalPolicy(Component comp)
	{
		// if we come from a content pane, see if the current content pane has a custom focus traversal policy and use it
		if(comp instanceof EComponent)
		{
			ContentPane cp = ((EComponent)comp).getContentPane();
			if(cp != null)
			{
				return cp.getEFocusTraversalPolicy();
			}
		}
		return null;
	}
	
	/**
	 * Reads the most recently constructed instance; null before any exists or when no left press
	 * is pending.
	 */
	public static Component getClickedComponent()
	{
		if (instance == null)
			return null;
		else
			return instance.clickedComponent;
	}

	private Component vetoedComponent;
	private Component clickedComponent = null;
	private Component previousClickedComponent = null;
	private WeakReference<Component> altFocusComponent = null;
	private static EKeyboardFocusManager instance;
}
