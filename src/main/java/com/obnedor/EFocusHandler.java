/*
 * Installs a custom keyboard focus manager and acts as its single listener, deciding whether the
 * focused component may give up focus and routing keyboard shortcuts. installFocusHandler
 * registers the singleton as a vetoable listener on "ePermanentFocusOwner" and "focusOwner" and as
 * a property listener on "focusOwner", then adds a key dispatcher and a post processor. Unless the
 * AltGr system property is set non-empty, it also adds a dispatcher that strips the AltGr
 * modifier. A veto consults canReleaseFocus, which asks the component, or the EclipseTable
 * enclosing a cell editor, for a code 0, 1 or 2; code 2 stores a deferred target in the content
 * pane's EFocusTraversalPolicy, which allowTransfer later replays. The static override_can_release
 * flag and the vetoed_from/vetoed_to pair are shared state that let a replayed or reversed change
 * through without asking again, and changes that pass notify the old and new components and their
 * focus parents.
 */
package com.obnedor;

import com.obnedor.fx.EWindow;
import com.obnedor.fx.EclipseMainWindowFX;
import com.obnedor.help.HelpManager;
import com.obnedor.inputs.DefaultInputEditor;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputFieldEditor;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.reports.export.util.ReportFieldDiscover;
import com.obnedor.reports.export.util.ReportSourceExportMaintenance;
import com.obnedor.table.EclipseTable;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.obnedor.userdefined.UDScreenManager;
import com.obnedor.userdefined.UDScreenParent;

import java.awt.Component;
import java.awt.Container;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.KeyEventDispatcher;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

import javafx.embed.swing.JFXPanel;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.Scene;
import javafx.scene.input.KeyCode;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.SwingUtilities;

/**
 * Swing applications have focus traversal built in. For the most part this
 * works well. Tab and Shift-Tab move through input fields, buttons, menus,
 * tables, etc in a logical order. There are some changes required in order to
 * use it effectively.
 * 
 * EFocusHandler installs an EKeyboardFocusManager, vetoes focus changes that
 * the focused component cannot release, notifies components when they are
 * activated or deactivated and adds key processors for global shortcuts,
 * arrow key traversal and menu handling.
 */

public class EFocusHandler implements VetoableChangeListener,
		PropertyChangeListener {

	/**
	 * The one handler registered with the focus manager; null until installFocusHandler runs and
	 * again after unInstallFocusHandler, and getInstance throws while it is null.
	 */
	private static EFocusHandler instance = null;

	private EFocusHandler() {
	}

	/**
	 * Clears the singleton so installFocusHandler may run again, and makes a stock
	 * DefaultKeyboardFocusManager with a LayoutFocusTraversalPolicy current; the listeners and
	 * dispatchers added at install stay on the replaced manager, which is no longer current.
	 */
	public static void unInstallFocusHandler() {
		instance = null;
		KeyboardFocusManager
				.setCurrentKeyboardFocusManager(new DefaultKeyboardFocusManager());
		KeyboardFocusManager.getCurrentKeyboardFocusManager()
				.setDefaultFocusTraversalPolicy(new LayoutFocusTraversalPolicy()); 
	}

	/**
	 * Install a handler that handles switching focus automagically between
	 * inputfields and special components that requires focus traversal.
	 */

	public static void installFocusHandler() {
		// Installing twice throws rather than replacing the manager; call unInstallFocusHandler
		// first.
		if (instance != null)
			throw new IllegalStateException("EFocusHandler already installed!");

		EKeyboardFocusManager kfm;

		kfm = new EKeyboardFocusManager();

		KeyboardFocusManager.setCurrentKeyboardFocusManager(kfm);
		instance = new EFocusHandler();
		// ePermanentFocusOwner is not one of the standard KeyboardFocusManager property names, so
		// its events arrive only when EKeyboardFocusManager fires them under that name;
		// vetoableChange routes on this name.
		kfm
				.addVetoableChangeListener("ePermanentFocusOwner",
						instance);
		kfm.addVetoableChangeListener("focusOwner", instance);

		// Only focusOwner changes drive the activation and deactivation notices in propertyChange.
		kfm
				.addPropertyChangeListener(
						"focusOwner", instance);

		// The pre processor sees each key event before its target and handles global shortcuts;
		// the post processor sees it after dispatch, skips consumed events and handles arrow
		// traversal and the menu bar.
		kfm.addKeyEventDispatcher(new KeyPreProcessor());
		kfm.addKeyEventPostProcessor(new KeyPostProcessor());

		// AltGr is stripped by default: with the property unset or empty, disableAltGr is true;
		// any non-empty value keeps AltGr.
		final boolean disableAltGr = System.getProperty(
						"com.obnedor.solar.supportAltGr", "").isEmpty();

		if (disableAltGr) {
			// Dispatchers are called in the order they were added, so KeyPreProcessor still sees
			// AltGr set; returning false lets dispatch continue with the altered modifiers.
			kfm.addKeyEventDispatcher(new KeyEventDispatcher() {
				@Override
				public boolean dispatchKeyEvent(KeyEvent e) {
					int mods = e.getModifiers();
					if ((mods & KeyEvent.ALT_GRAPH_MASK) != 0) {
						// Only the AltGr bit is cleared, so a key held with AltGr and Ctrl goes on
						// with Ctrl alone.
						mods &= ~KeyEvent.ALT_GRAPH_MASK;
						e.setModifiers(mods);
					}
					return false;
				}
			});
		}
	}

	/**
	 * These four forward to whichever KeyboardFocusManager is current, so they work whether or not
	 * the handler is installed.
	 */
	public static void focusNextComponent(Component c) {
		KeyboardFocusManager.getCurrentKeyboardFocusManager()
				.focusNextComponent(c);
	}

	public static void focusPreviousComponent(Component c) {
		KeyboardFocusManager.getCurrentKeyboardFocusManager()
				.focusPreviousComponent(c);
	}

	public static void upFocusCycle(Container c) {
		KeyboardFocusManager.getCurrentKeyboardFocusManager()
				.upFocusCycle(c);
	}

	public static void downFocusCycle(Container c) {
		KeyboardFocusManager.getCurrentKeyboardFocusManager()
				.downFocusCycle(c);
	}

	/**
	 * Arrow-key entry point used by KeyPostProcessor; getInstance throws IllegalStateException if
	 * the handler is not installed.
	 */
	public static void focusNextComponentInDirection(Component c,
			int directionKey) {
		EFocusHandler.getInstance().focusCompInDir(c, directionKey);
	}

	/**
	 * Determine from the input field whether focus can be released.
	 * 
	 * @param xfer_from
	 *            The component that could have focus released.
	 * 
	 */
	public static boolean transferFocus(EComponent xfer_from, boolean help, boolean close_window) {

		// A null target is passed, so the component decides from its own state; on success focus
		// moves to the next component unless the window is closing, in which case no move is made
		// but true is still returned.
		boolean can_transfer = canReleaseFocus(xfer_from, null, help, close_window);
		if (can_transfer) {
			if (!close_window)
				xfer_from.transferFocus();
			return true;
		}
		return false;
	}

	/**
	 * Replays a transfer held back by canReleaseFocus case 2 or set through setFocusTransferState:
	 * closes the window if that was requested, otherwise focuses the saved target or, with no
	 * saved target, the next component. Does nothing when no state is set or the component has no
	 * content pane.
	 */
	public static void allowTransfer(EComponent comp) {

		ContentPane cp = comp.getContentPane();
		if (cp == null)
			return;

		EFocusTraversalPolicy tp = cp.getEFocusTraversalPolicy();

		if (tp.isTransferStateSet()) {
			if (tp.getTransferStateIsWindowClose()) {
				cp.closeWindow();
			} else {
				EComponent new_target = tp.getTransferStateNewTarget();
				// the component has let go: the focus change asked for here is not checked again, and
				// a table cell editor's stored change is used up here, as nothing else drops it
				if (new_target != null) {
					// Raised before the request so the veto listener's canReleaseFocus call
					// returns true at once instead of asking the component again; lowered if the
					// request is refused, since a refused request may leave it unconsumed.
					override_can_release = true;
					if (!((JComponent) new_target).requestFocusInWindow())
						override_can_release = false;
					if (comp.isTableCellEditor())
						tp.clearTransferState();
				} else
					((JComponent) comp).transferFocus();
			}
		}
	}

	/**
	 * Runs the action saved with setTransferTargetAction, then clears the transfer state even when
	 * no action was set; with no content pane nothing runs and clearing does nothing.
	 */
	public static void runTransferTargetAction(EComponent comp) {

		ContentPane cp = comp.getContentPane();
		if (cp != null) {
			EFocusTraversalPolicy tp = cp.getEFocusTraversalPolicy();
			Runnable action = tp.getTransferTargetAction();
			if (action != null)
				action.run();
		}

		// Now that the action has been ran, we need to now clear the transfer state.
		clearFocusTransferState(comp);
	
	}

	/**
	 * Reads the action without running or clearing it; null when there is no content pane or no
	 * action.
	 */
	public static Runnable getTransferTargetAction(EComponent comp) {
		ContentPane cp = comp.getContentPane();
		if (cp == null)
			return null;
		Runnable action = null;
		EFocusTraversalPolicy tp = cp.getEFocusTraversalPolicy();
		if ((action = tp.getTransferTargetAction()) != null)
			return action;
		return null;
	}

	/**
	 * Delegates to the ContentPane overload; null when the component has no content pane or the
	 * policy holds no state.
	 */
	public static EFocusTransferState getFocusTransferState(EComponent comp) {
		ContentPane cp = comp.getContentPane();

		EFocusTransferState state;

		if (cp != null) {
			state = getFocusTransferState(cp);
			if (state != null)
				return state;
		}

		return null;
	}

	public static void clearFocusTransferState(EComponent comp) {
		ContentPane cp = comp.getContentPane();
		if (cp != null)
			cp.getEFocusTraversalPolicy().clearTransferState();
	}

	/**
	 * Records a deferred transfer on the content pane's policy; ignored when from_comp has no
	 * content pane. canReleaseFocus calls this in case 2 with is_window_close false.
	 */
	public static void setFocusTransferState(EComponent from_comp,
			EComponent new_target, boolean is_window_close) {

		ContentPane cp = from_comp.getContentPane();
		if (cp != null)
			cp.getEFocusTraversalPolicy().setFocusTransferState(new_target,
					is_window_close);
	}

	/**
	 * Tolerates a null policy as well as a null parent.
	 */
	public static void setFocusTransferState(ContentPane parent,
			EFocusTransferState newState) {
		if (parent == null)
			return;
		EFocusTraversalPolicy eftp = parent.getEFocusTraversalPolicy();
		if (eftp != null)
			eftp.setFocusTransferState(newState);
	}

	public static EFocusTransferState getFocusTransferState(ContentPane parent) {
		if (parent == null)
			return null;
		return parent.getEFocusTraversalPolicy().getFocusTransferState();
	}

	/**
	 * The action is stored on the policy of the target's content pane, not on the target; ignored
	 * when there is no content pane.
	 */
	public static void setTransferTargetAction(EComponent target, Runnable action) {
		ContentPane cp = target.getContentPane();
		if (cp != null)
			cp.getEFocusTraversalPolicy().setTransferTargetAction(action);
	}

	/**
	 * One-shot pass set by allowTransfer: the next canReleaseFocus call returns true and lowers
	 * it, whatever components it is asked about. Static, so it is shared by every window.
	 */
	private static boolean override_can_release = false;

	/**
	 * Asks the losing component for a release code and acts on it: 0 releases focus and runs any
	 * pending transfer, 1 keeps focus and drops the pending transfer, 2 keeps focus and stores
	 * to_comp as a deferred target. Any other code, or a null from_comp, leaves result true and
	 * the change is allowed.
	 */
	public static boolean canReleaseFocus(EComponent from_comp,
			EComponent to_comp, boolean is_help, boolean is_window_close) {
		boolean result = true;

		if (override_can_release) {
			override_can_release = false;
			return true;
		}

		if (from_comp != null) {

			// A tree about to gain focus is told where focus came from before the release is
			// decided: an input field, direct or reached through its text area or default editor,
			// is handed the tree, otherwise the tree restores its saved selection. This happens
			// even if the release is then refused.
			if (to_comp instanceof ETree) {
				InputField inputField = null;
				if (from_comp instanceof InputField) {
					inputField = (InputField) from_comp;
				} else if (from_comp instanceof TextAreaInput.TextAreaEditor) {
					inputField = ((TextAreaInput.TextAreaEditor) from_comp)
							.getInputField();
				} else if (from_comp instanceof DefaultInputEditor) {
					inputField = ((DefaultInputEditor) from_comp)
							.getInputField();
				}

				final ETree etree_comp = (ETree) to_comp;

				if (inputField != null) {
					inputField.setETreeHolder(etree_comp);
				} else {
					etree_comp.setSelectionPathUsingSavedPath(true);
				}
			}

			int can_release;

			// A cell editor's answer comes from its enclosing EclipseTable; the editor answers for
			// itself only when no such table encloses it.
			if (from_comp.isTableCellEditor()) {
				Container c = SwingUtilities.getAncestorOfClass(
						EclipseTable.class, (Component) from_comp);
				if (c != null) {
					can_release = ((EclipseTable) c).canReleaseFocus(
							to_comp, false, is_window_close);
				} else {
					can_release = from_comp.canReleaseFocus(to_comp, false, is_window_close);
				}
			} else {
				can_release = from_comp.canReleaseFocus(to_comp, false, is_window_close);
			}

			switch (can_release) {
			case 0:
				// focus may be released
				Component clickedTarget = EKeyboardFocusManager
						.getClickedComponent();
				// If the mouse press behind this change landed on the target button, the button is
				// drawn pressed, and armed only while the pointer is still inside it. Example:
				// pointer at screen (120, 50) and button origin (100, 40) give the local point
				// (20, 10), which is tested against the button's bounds.
				if (clickedTarget == to_comp && to_comp instanceof AbstractButton) {
					AbstractButton button = (AbstractButton) to_comp;
					Point location = MouseInfo.getPointerInfo().getLocation();
					Point origin = button.getLocationOnScreen();
					location.x -= origin.x;
					location.y -= origin.y;
					boolean shouldArm;
					// contains is read under the AWT tree lock so the bounds tested stay
					// consistent with any layout running at the same time.
					synchronized (button.getTreeLock()) {
						shouldArm = button.contains(location);
					}
					button.getModel().setPressed(true);
					button.getModel().setArmed(shouldArm);
				}

				// Make sure to run any pending transfer actions.
				EFocusTransferState state = getFocusTransferState(from_comp.getContentPane());
				if (state != null && state.getHasState())
					state.performTransfer();

				// A cell editor's state is kept here; allowTransfer clears it after moving focus.
				if (!from_comp.isTableCellEditor())
					clearFocusTransferState(from_comp);
				result = true;
				break;
			case 1:
				// focus must stay, drop any pending transfer
				clearFocusTransferState(from_comp);
				result = false;
				// The button is released visually so it is not left drawn pressed while focus
				// stays behind.
				if (to_comp instanceof AbstractButton) {
					((AbstractButton) to_comp).getModel().setArmed(false);
					((AbstractButton) to_comp).getModel().setPressed(false);
				}
				break;
			case 2:
				// focus stays for now, remember the target for a later transfer
				setFocusTransferState(from_comp, to_comp, false);
				result = false;
				// a button pressed meanwhile is clicked once the field lets go
				// (InputField.selectionMade), even if the field lets go before the release
				if (to_comp instanceof AbstractButton && to_comp == EKeyboardFocusManager.getClickedComponent()
						&& from_comp.getContentPane() != null)
					from_comp.getContentPane().getEFocusTraversalPolicy().setTransferTriggerTarget((Component) to_comp);
				if (to_comp instanceof AbstractButton) {
					((AbstractButton) to_comp).getModel().setArmed(false);
					((AbstractButton) to_comp).getModel().setPressed(false);
				}
				break;

			default:
				break;
			}
		}

		return result;
	}

	/**
	 * Finds the EFocusTraversalPolicy to ask: the component's content pane if it has one,
	 * otherwise its focus cycle root when that root is a ContentPane. With no policy, or no
	 * component in that direction, focus stays where it is.
	 */
	private void focusCompInDir(Component c, int direction) {
		final Component to_focus;
		Component focus_root;
		EFocusTraversalPolicy ftp = null;

		if (c instanceof EComponent) {
			ContentPane content_pane = ((EComponent) c).getContentPane();
			if (content_pane == null) {
				focus_root = c.getFocusCycleRootAncestor();
				if (focus_root instanceof ContentPane)
					ftp = ((ContentPane) focus_root).getEFocusTraversalPolicy();
			} else {
				ftp = content_pane.getEFocusTraversalPolicy();
			}
		} else {
			focus_root = c.getFocusCycleRootAncestor();
			if (focus_root instanceof ContentPane)
				ftp = ((ContentPane) focus_root).getEFocusTraversalPolicy();
		}

		if (ftp != null) {
			to_focus = ftp.getNextComponentInDirection(c, direction);
			if (to_focus != null)
				to_focus.requestFocus();
		}
	}

	private static EFocusHandler getInstance() {
		if (instance == null)
			throw new IllegalStateException("EFocusHandler not installed!");

		return instance;
	}

	/**
	 * ************************************************
	 * ****************************************************
	 * ****** BEGIN PropertyChangeListener functions ******
	 * ****************************************************
	 * ****************************************************
	 */

	@Override
	public void vetoableChange(PropertyChangeEvent e)
			throws PropertyVetoException {
		// Routes by property name; a PropertyVetoException from either branch goes back to the
		// focus manager, which then refuses the change.
		String name = e.getPropertyName();

		if (name.equals("ePermanentFocusOwner"))
			vetoableChangePermanent(e);
		else if (name.equals("focusOwner"))
			vetoableChangeOwner(e);
	}

	/**
	 * Component that last lost focus with no new owner; it is kept for the next focusOwner event
	 * only, since each branch below records or clears it.
	 */
	private Component lastToNullComponent = null;
	
	public void vetoableChangeOwner(PropertyChangeEvent e)
			throws PropertyVetoException {
		Component oldValue = (Component)e.getOldValue();
		Component newValue = (Component)e.getNewValue();
		
		// remember the component that lost focus to nothing
		if (oldValue != null && newValue == null){
			 lastToNullComponent = oldValue; 
		}
		// focus comes back from nothing: the root pane may not take it while
		// the previous field is still validating
		else if (newValue != null && oldValue == null && lastToNullComponent != null){
			// Only a JRootPane taking focus is refused; focus returning to any other component
			// passes. getInputField accepts fields and field editors, so a validating editor
			// blocks too.
			if (newValue instanceof JRootPane){
				InputField field = getInputField(lastToNullComponent);
				if (field != null && field.isValidating()){
					lastToNullComponent = null;
					throw new PropertyVetoException ("Cannot Release Focus", e);
				}
			}
			lastToNullComponent = null;
		}
		else
			lastToNullComponent = null;
			
		
	}
	/**
	 * In internal mode a move between two different content panes is never vetoed: the old frame
	 * remembers its focus owner, the new frame takes focus and the veto pair is reset. Otherwise
	 * canReleaseFocus decides when the old owner is still displayable.
	 */
	public void vetoableChangePermanent(PropertyChangeEvent e)
			throws PropertyVetoException {

		Component old_value = (Component) e.getOldValue();
		Component new_value = (Component) e.getNewValue();

		if ((EclipseMainWindowFX.getInstance().isInternalMode())) {
			if (old_value != null && new_value != null) {
				ContentPane p1 = (ContentPane) SwingUtilities.getAncestorOfClass(ContentPane.class, old_value);
				ContentPane p2 = (ContentPane) SwingUtilities.getAncestorOfClass(ContentPane.class, new_value);
				if (p1 != null && p2 != null && !p1.equals(p2)) {
			vetoed_from = null;
			vetoed_to = null;

					p1.getParentFrame().setRecentFocusOwner(old_value);
					p2.getParentFrame().getFocus();
					
					return;
				}
			}
		}

		// An old owner that is no longer displayable is never asked, and focus leaves it freely.
		if (old_value != null && old_value.isDisplayable()) {
			EComponent old_comp = null;
			EComponent new_comp = null;

			if (old_value instanceof EComponent)
				old_comp = (EComponent) old_value;

			// new_comp stays null when the new owner is not an EComponent, so canReleaseFocus sees
			// a null target.
			if (e.getNewValue() instanceof EComponent)
				new_comp = (EComponent) new_value;

			// The exact reverse of the last refused move passes without asking, so focus returning
			// to the refusing field is not vetoed in turn. Example: field A refuses a move to B,
			// giving (A, B); when the manager then moves focus from B back to A, old is B ==
			// vetoed_to and new is A == vetoed_from, so it passes.
			if (((old_comp != vetoed_to) || (new_comp != vetoed_from))
					&& !canReleaseFocus(old_comp, new_comp, false, false)) {
				vetoed_from = old_comp;
				vetoed_to = new_comp;
				throw new PropertyVetoException("Cannot Release Focus", e);
			}

			// no veto - reset our veto pointers
			vetoed_from = null;
			vetoed_to = null;
		}
	}

	/**
	 * Resolves a field or a field editor to its InputField; null for anything else, null included.
	 */
	private InputField getInputField(Component comp) {
		InputField field;
		if (comp == null)
			field = null;
		else if (comp instanceof InputField)
			field = (InputField) comp;
		else if (comp instanceof InputFieldEditor) {
			field = ((InputFieldEditor) comp).getInputField();
		} else
			field = null;
		return field;
	}
	
	/**
	 * The last move refused by vetoableChangePermanent; reset whenever a permanent change passes
	 * the check.
	 */
	private EComponent vetoed_from;
	private EComponent vetoed_to;

	/**
	 * Sends deactivation to the old owner and only its immediate focus parent, but activation to
	 * the new owner and every focus parent up the chain; old notices go out before new ones.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent e) {
		Object old_comp = e.getOldValue();
		Object new_comp = e.getNewValue();
		EComponent focus_parent;

		if (old_comp != null && old_comp instanceof EComponent) {

			((EComponent) old_comp).componentDeactivated(e);
			
			focus_parent = ((EComponent) old_comp).getFocusParent();
			if (focus_parent != null)
				focus_parent.componentDeactivated(e);
		}

		if (new_comp != null && new_comp instanceof EComponent) {
			((EComponent) new_comp).componentActivated(e);
			
			for (focus_parent = ((EComponent) new_comp).getFocusParent(); focus_parent != null; focus_parent = focus_parent.getFocusParent())
				focus_parent.componentActivated(e);
		}
	}

	/**
	 * ******************************************************
	 * ******************************************************
	 * ******** END PropertyChangeListener functions ********
	 * ******************************************************
	 * ******************************************************
	 */
	private class KeyboardEventHandler {

		public void pushEvent(KeyEvent event) {
		}

		public void flushEvents() {
		}

	}

	private KeyboardEventHandler eventHandler = new KeyboardEventHandler();
	
	/**
	 * Handles global shortcuts and redirection of key events before they are
	 * dispatched.
	 */
	private static class KeyPreProcessor implements KeyEventDispatcher {

		/**
		 * Returning true stops dispatch of the event; false lets the focus manager keep
		 * dispatching it.
		 */
		@Override
		public boolean dispatchKeyEvent(KeyEvent e) {
			Component comp = e.getComponent();

			// Already consumed events are left to the normal dispatch.
			if (e.isConsumed())
				return false;

			boolean is_ctrl = (e.getModifiers() & KeyEvent.CTRL_MASK) == KeyEvent.CTRL_MASK;
			boolean is_shft = (e.getModifiers() & KeyEvent.SHIFT_MASK) == KeyEvent.SHIFT_MASK;

			// These Ctrl+Shift shortcuts act only on release but consume the press as well, so
			// neither half of the keystroke reaches the focused component.
			if ((e.getKeyCode() == KeyEvent.VK_PRINTSCREEN) && is_ctrl
					&& is_shft) {
				if (e.getID() == KeyEvent.KEY_RELEASED) {

					EclipseWindowController window_controller = EclipseWindowController
							.getInstance();
					EclipseFrame[] frames = window_controller.getOpenWindows();
					// The first open window is captured; with none open, null is passed.
					if (frames.length > 0)
						ScreenCapture.getInstance().saveScreen(frames[0]);
					else
						ScreenCapture.getInstance().saveScreen(null);
				}
				e.consume();

				return true;
			} else if ((e.getKeyCode() == KeyEvent.VK_EQUALS) && is_ctrl
					&& is_shft) {
				if (e.getID() == KeyEvent.KEY_RELEASED) {

					EclipseWindowController window_controller = EclipseWindowController
							.getInstance();
					EclipseFrame[] frames = window_controller.getOpenWindows();
					if (frames.length > 0 && SuperUserActions.REPORT_FIELD_ID.isAuthorized()) {
						ReportFieldDiscover rf;
						Point p;
						// The first frame's location is saved, the frame is moved to (0, 0) for
						// the ReportFieldDiscover dialog, and it is put back once showDialog
						// returns.
						p = new Point(frames[0].getLocation());
						frames[0].setLocation(new Point(0, 0));
						rf = new ReportFieldDiscover(frames[0]);

						EclipseWindowController.showDialog(frames[0]
								.getContentPane(), rf, false);
						frames[0].setLocation(p);

					}
				}
				e.consume();

				return true;
			} else if ((e.getKeyCode() == KeyEvent.VK_BACK_SPACE) && is_ctrl
					&& is_shft) {
				if (e.getID() == KeyEvent.KEY_RELEASED) {

					EclipseWindowController window_controller = EclipseWindowController
							.getInstance();
					EclipseFrame[] frames = window_controller.getOpenWindows();
					if (frames.length > 0 && SuperUserActions.REPORT_SOURCE_EXPORT.isAuthorized()) {
						EclipseWindowController.createWindow(
								frames[0].getContentPane(),
								new ReportSourceExportMaintenance(
										frames[0].getContentPane()));

					}
				}
				e.consume();

				return true;
			} else if ((e.getKeyCode() == KeyEvent.VK_DELETE)
					&& ((e.getModifiers() & KeyEvent.CTRL_MASK) != 0)) {
				// Prints the focused window's title and name and the focus owner to standard
				// output on release; a missing window prints as null.
				if (e.getID() == KeyEvent.KEY_RELEASED) {
					KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
					Window w = kfm.getFocusedWindow();
					String title;
					if (w == null) {
						title = "null";
					} else if (w instanceof JFrame) {
						title = ((JFrame) w).getTitle();
					} else if (w instanceof JDialog) {
						title = ((JDialog) w).getTitle();
					} else {
						title = w.toString();
					}
					Component focusOwner = kfm.getFocusOwner();
					System.out.println("Focused Window: " + title);
					System.out.println("Focused Component: "
							+ focusOwner);
					System.out.println("Focused Window Name:" + (w == null ? null : w.getName()));
					System.out.println("Focused Component Name:" + (focusOwner == null ? null : focusOwner.getName()));
				}
				e.consume();
				return true;
			}

			if ((e.getKeyCode() == KeyEvent.VK_I)
					&& (e.getKeyChar() == KeyEvent.VK_TAB)) {
				// Ctrl-I arrives with a tab key char; restore the letter
				e.setKeyChar('i');
			}

			// Ctrl+H types the backspace character, so with Ctrl held the typed char is set back
			// to 'h'.
			if ((e.getKeyChar() == KeyEvent.VK_BACK_SPACE) && is_ctrl
					&& (e.getID() == KeyEvent.KEY_TYPED)) {
				e.setKeyChar('h');
			}

			// checkForSpecialEvent consumes any keystroke it handles, and a consumed event stops
			// here.
			checkForSpecialEvent(e);
			if (e.isConsumed())
				return true;

			// Events aimed at no component or at a bare frame or dialog are redispatched to the
			// focused window's root pane. A null comp with a focused window of any other kind
			// falls through to the checks below.
			if (comp == null || comp instanceof JFrame
					|| comp instanceof JDialog) {
				KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
				Window w = kfm.getFocusedWindow();
				if (w instanceof JFrame)
					comp = ((JFrame) w).getRootPane();
				else if (w instanceof JDialog)
					comp = ((JDialog) w).getRootPane();

				if (comp != null) {

					KeyboardFocusManager.getCurrentKeyboardFocusManager()
							.redispatchEvent(comp, e);
					return false;
				}
			}

			// A disabled EComponent's keys go to its content pane; while the pane's glass pane is
			// visible, keys go to the glass pane instead of the component.
			if (comp instanceof EComponent) {
				ContentPane cp = ((EComponent) comp).getContentPane();
				if (!comp.isEnabled()) {
					if (cp != null)
						KeyboardFocusManager.getCurrentKeyboardFocusManager()
								.redispatchEvent(cp, e);
					return false;
				}
				if (cp != null) {
					EclipseGlassPane gp = cp.getGlassPane();
					if (gp != null && gp.isVisible()) {
						KeyboardFocusManager.getCurrentKeyboardFocusManager()
								.redispatchEvent(gp, e);
						return false;
					}
				}
			}
			// JavaFX menu mnemonics and accelerators are checked only outside the classic look and
			// feel and only when the focused window is an EWindow.
			if (!EclipseUIDefaults.getSolarTheme().useClassicLookAndFeel()) {

				KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
				Window w = kfm.getFocusedWindow();

				if (w instanceof EWindow) {
					EclipseFrame frame = ((EWindow) w).getEclipseFrame();

					if (!e.isConsumed() && checkMnemonicsAndAccelerators(e, frame))
						return true;
				}
			}

			return false;
		}
		
		/**
		 * While mnemonics are active, a press matching a menu mnemonic is taken, and any other key
		 * except Alt and AltGr themselves or keys held with Alt is consumed. Accelerators are then
		 * tested on every press, including one just consumed above.
		 */
		private boolean checkMnemonicsAndAccelerators(KeyEvent e, EclipseFrame frame) {
			
			if (frame.isMnemonicsActive()) {

				if (e.getID() == KeyEvent.KEY_PRESSED
						&& frame.checkFXMenuMnemonics(e))
					return true;
				
				boolean isALTDown = (e.getModifiers() & KeyEvent.ALT_MASK) == KeyEvent.ALT_MASK;
				boolean isALTCode = (e.getKeyCode() == KeyEvent.VK_ALT
						|| e.getKeyCode() == KeyEvent.VK_ALT_GRAPH);
				
				if (!isALTDown && !isALTCode)						 
					e.consume();
			}									
			
			if (e.getID() == KeyEvent.KEY_PRESSED) {
				if (frame.checkFXMenuAccelerator(e)) {
					e.consume();						
					return true;
				}
			}
			return false;
		}

		/**
		 * Tests run in order and the first match wins, and each match is consumed but acts only on
		 * release. Any Alt+Shift key is consumed, yet only Alt+Shift+Space acts. Ctrl+Shift+F9
		 * matches neither single-modifier function key row and opens the help editor.
		 */
		private void checkForSpecialEvent(KeyEvent e) {
			int modifiers = e.getModifiers();
			int key_code = e.getKeyCode();
			int id = e.getID();

			boolean is_ctrl = (modifiers & KeyEvent.CTRL_MASK) == KeyEvent.CTRL_MASK;
			boolean is_shft = (modifiers & KeyEvent.SHIFT_MASK) == KeyEvent.SHIFT_MASK;
			boolean is_alt = (modifiers & KeyEvent.ALT_MASK) == KeyEvent.ALT_MASK;
			// VK_F1 to VK_F12 are contiguous codes, so this range covers exactly those twelve
			// keys.
			boolean is_fkey = (key_code >= KeyEvent.VK_F1)
					&& (key_code <= KeyEvent.VK_F12);

			EclipseMainWindowFX main_window = EclipseMainWindowFX.getInstance();
			EclipseWindowController window_controller = EclipseWindowController
					.getInstance();

			if ((key_code == KeyEvent.VK_TAB) && (is_ctrl)) {
				if (id == KeyEvent.KEY_RELEASED) {
					if (is_shft) {
						window_controller.selectPreviousWindow();
					} else {
						window_controller.selectNextWindow();
					}
				}
				e.consume();
			} else if (is_alt && is_shft) {
				if (id == KeyEvent.KEY_RELEASED) {
					if (key_code == KeyEvent.VK_SPACE) {
						main_window.toFront();
						main_window.requestFocus();
					}
				}

				e.consume();
			} else if (is_shft && is_fkey && !is_alt && !is_ctrl) {
				if (id == KeyEvent.KEY_RELEASED) {
					// Shift+function keys go to FunctionKeyManager with the first open window's
					// content pane, or with no pane when no window is open.
					EclipseFrame[] comps = window_controller.getOpenWindows();
					if (comps.length > 0) {
						ContentPane cp = comps[0].getContentPane();
						FunctionKeyManager.evaluateShiftKeys(key_code, cp);
					} else {
						FunctionKeyManager.evaluateShiftKeys(key_code);
					}
				}
				e.consume();
			} else if (is_ctrl && is_fkey && !is_shft && !is_alt) {
				if (id == KeyEvent.KEY_RELEASED) {
					// Ctrl+function keys act only inside a UDScreenParent ancestor of the event's
					// component; elsewhere they are still consumed.
					UDScreenParent sp = (UDScreenParent) SwingUtilities
							.getAncestorOfClass(UDScreenParent.class, e
									.getComponent());
					if (sp != null) {
						UDScreenManager.handleUDAction(sp, key_code);
					}
				}
				e.consume();
			} else if ((key_code == KeyEvent.VK_F9) && (modifiers == 0)) {
				if (id == KeyEvent.KEY_RELEASED) {
					HelpManager.showFieldLevelHelp();
				}
				e.consume();
			} else if ((key_code == KeyEvent.VK_F9) && is_shft && is_ctrl) {
				if (id == KeyEvent.KEY_RELEASED) {
					HelpManager.showHelpEditor();
				}
				e.consume();
			} else if (key_code == KeyEvent.VK_F11
					|| (key_code == KeyEvent.VK_F1 && modifiers == 0)) {
				if (id == KeyEvent.KEY_RELEASED) {
					HelpManager.showScreenLevelHelp();
				}
				e.consume();
			}

		}
	}

	/**
	 * Handles arrow key traversal and menu keys after key events have been
	 * dispatched.
	 */
	private static class KeyPostProcessor implements KeyEventPostProcessor {
		/**
		 * Unmodified arrow presses that the focused component did not consume move focus to the
		 * component in that direction, so a component keeps arrow keys for itself by consuming the
		 * press.
		 */
		@Override
		public boolean postProcessKeyEvent(KeyEvent e) {

			// Key events from the embedded web browser are left alone entirely, menu handling
			// included.
			if (e.getSource() instanceof JFXWebBrowser)
				return false;

			if (e.isConsumed())
				return false;

			if (e.getID() == KeyEvent.KEY_PRESSED && e.getModifiers() == 0) {
				Component c = e.getComponent();

				// direction codes: 1 north, 3 east, 5 south, 7 west
				switch (e.getKeyCode()) {
				case KeyEvent.VK_LEFT:
					focusNextComponentInDirection(c, 7);
					e.consume();
					return true;
				case KeyEvent.VK_UP:
					focusNextComponentInDirection(c, 1);
					e.consume();
					return true;
				case KeyEvent.VK_RIGHT:
					focusNextComponentInDirection(c, 3);
					e.consume();
					return true;
				case KeyEvent.VK_DOWN:
					focusNextComponentInDirection(c, 5);
					e.consume();
					return true;
				}
			}

			// CLASSIC_MENUS is fixed at class load, while processNewMenuEvents still checks the
			// look and feel on every call.
			if (!CLASSIC_MENUS)
				return processNewMenuEvents(e);

			return false;
		}

		/**
		 * Set by a press of Alt or AltGr alone and cleared by any other press or release, so only
		 * a bare Alt tap toggles the mnemonics; Alt+F presses F in between and disarms it. Static,
		 * so it is shared across windows.
		 */
		private static boolean isOpenMenuArmed = false;
		
		private boolean processNewMenuEvents(KeyEvent e) {
			if (EclipseUIDefaults.getSolarTheme().useClassicLookAndFeel())
				return false;

			KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
			Window w = kfm.getFocusedWindow();
			if (w instanceof EWindow) {
				
				EclipseFrame frame = ((EWindow) w).getEclipseFrame();

				boolean isALT = (e.getKeyCode() == KeyEvent.VK_ALT
						|| e.getKeyCode() == KeyEvent.VK_ALT_GRAPH);
				
				if (e.getID() == KeyEvent.KEY_PRESSED) {
					if (isALT && (e.getModifiers() == KeyEvent.ALT_MASK || e.getModifiers() == KeyEvent.ALT_GRAPH_MASK)) {
						isOpenMenuArmed = true;
					} else {
						isOpenMenuArmed = false;
					}
				}
								
				if (e.getID() == KeyEvent.KEY_RELEASED) {
					if (isALT && isOpenMenuArmed) {
						// Releasing a bare Alt toggles mnemonics, and the menu bar follows the new
						// state unless it is pinned or its search field is active.
						frame.toggleFXMenuMnemonicsActive();
						
						if (!frame.isFXMenuPinned() && !frame.isFXMenuSearchFieldActive())	
							frame.setFXMenuVisible(frame.isMnemonicsActive());
																								
						e.consume();
						return true;
					}
										
					isOpenMenuArmed = false;
				}
				
				// Keys no one took are turned into a JavaFX KeyEvent and fired at the header
				// panel's scene root. The JavaFX key code is looked up by the AWT key text, so it
				// matches only when that text equals a JavaFX key name, and is UNDEFINED
				// otherwise.
				if (!e.isConsumed()) {
					JFXPanel headerPanel = (JFXPanel)((EWindow)w).getHeaderPanel();
					Scene scene = headerPanel.getScene();
					EventType<javafx.scene.input.KeyEvent> eventType;
					switch (e.getID()) {
					case KeyEvent.KEY_TYPED:
						eventType = javafx.scene.input.KeyEvent.KEY_TYPED;
						break;
					case KeyEvent.KEY_PRESSED:
						eventType = javafx.scene.input.KeyEvent.KEY_PRESSED;
						break;
					case KeyEvent.KEY_RELEASED:
						eventType = javafx.scene.input.KeyEvent.KEY_RELEASED;
						break;
					default:
						eventType = javafx.scene.input.KeyEvent.ANY;
						break;
					}
					
					String charText = KeyEvent.getKeyText(e.getKeyCode());
					KeyCode keyCode = KeyCode.getKeyCode(charText);
					if (keyCode == null)
						keyCode = KeyCode.UNDEFINED;
					
					final javafx.scene.input.KeyEvent fxEvent = new javafx.scene.input.KeyEvent(
																			scene,
																			scene.getRoot(),
																			eventType, 
																			charText, 
																			charText, 
																			keyCode, 
																			e.isShiftDown(),
																			e.isControlDown(),
																			e.isAltDown(),
																			e.isMetaDown());
					
					EclipseThreadResultsWorker<Boolean> fxWorker;
					fxWorker = new EclipseThreadResultsWorker<Boolean>() {
						@Override
						protected Boolean run() {
							
							Event.fireEvent(scene.getRoot(), fxEvent);
							if (fxEvent.isConsumed()) {
								frame.setMnemonicsActive(false);
								return Boolean.valueOf(true);
							}
							
							return Boolean.valueOf(false);
						}					
					};
					
					// The result is read right after executeFXUI returns; when the JavaFX scene
					// consumed the event, mnemonics were turned off and the AWT event is consumed
					// as well.
					EclipseThreadHelper.executeFXUI(fxWorker);
					if (fxWorker.getResult().booleanValue()) {						
						e.consume();						
						return true;
					}					
				}
			}
			return false;
		}

	}

	/**
	 * Evaluated once, at class initialisation, from the theme current at that moment.
	 */
	private static final boolean CLASSIC_MENUS = EclipseUIDefaults.getSolarTheme()
			.useClassicMenus();

}
