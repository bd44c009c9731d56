package com.obnedor.table;

import com.obnedor.inputs.DefaultInputEditor;
import com.obnedor.inputs.InputField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractCellEditor;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

/**
 * Base cell editor that wraps the subclass's editor component in a CellContainer, created once on
 * first use and reused for every later cell.
 */
public abstract class AbstractEclipseCellEditor extends AbstractCellEditor implements TableCellEditor
{
	abstract public Component getEditor();

	abstract public Object getCellEditorValue();

	//set the object value
	abstract protected void setValue(Object value);

	public int getClickCountToEdit() {
		return edit_click_count;
	}

	/**
	 * Set how many times the table must be clicked on before editing starts
	 */
	public void setClickCountToEdit(int ct)
	{
		// Zero is accepted, so any mouse event starts editing; only negative counts are rejected.
		if (ct < 0) {
			throw new java.lang.IllegalArgumentException("click count to edit must be greater than 0");
		}
		edit_click_count = ct;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col)
	{
		// The container is built only once, so getEditor and the keyboard setup run once per
		// editor instance.
		if (editor == null)
		{
			//get the editor from the extending class
			Component ed = getEditor();
			//set the keyboard actions for this editor
			configureEditorKeyboardActions(ed);

			if (ed instanceof InputField) {
				//do not select all when focused - selection will be done by the editor.selectAll below
				((InputField)ed).setSelectWhenFocused(false);
			}

			//create a container
			editor = new CellContainer(ed);
			if (editor.comp instanceof InputField) {
				((InputField)editor.comp).setTableCellEditor(this);
			}
		}
		if (editor.comp instanceof InputField) 
		{
            // A reset refused with UnauthorizedLockReset is ignored and editing goes on with the
            // current validation state.
            try
            {
                ((InputField) editor.comp).resetValidation();
            } 
            catch( InputField.UnauthorizedLockReset reset )
            {
            }
		}

		//allow derived classes to handle the value passed
		setValue(value);

		// Selection happens after setValue so that it covers the newly set text, not the previous
		// cell's value.
		if (editor.comp instanceof InputField) {
			((InputField)editor.comp).selectAll();
		}
		//return our container as the editor component
		return editor;
	}

	/**
	 * Allows editing on a certain number of clicks defined using setClickCountToEdit
	 */
	@Override
	public boolean isCellEditable(EventObject anEvent)
	{
		boolean result = true;

		// Events that are not mouse events (keys, programmatic starts) always allow editing.
		if (anEvent instanceof MouseEvent)
		{
            result = ((MouseEvent)anEvent).getClickCount() >= edit_click_count;
            if (result)
            {
                // Focus is requested later so that it arrives after the table has installed the
                // editor component.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        Component ed = getEditor();
                        ed.requestFocus();
                    }
                });
            }
		}

		return result;
	}

	/*
	 * Configure what keyboard actions are available for the editor component
	 */
	protected void configureEditorKeyboardActions(Component editor_comp)
	{
		if (editor_comp instanceof InputField)
		{
			Component c = ((InputField)editor_comp).getEditor().getEditorComponent();
			if (c instanceof JTextField)
			{
				InputMap imap = ((JTextField)c).getInputMap(JComponent.WHEN_FOCUSED);
				//save the default enter key action so it can be reset later
				orig_enter_action_key = imap.get(enter_keystroke);

				// Binding Enter to an action key with no entry in the ActionMap leaves the key
				// unhandled in the field, so the table's own Enter binding takes it.
				imap.put(enter_keystroke, "does-not-exist");

				if (c instanceof DefaultInputEditor)
				{
					//do not react to the arrow keys while editing a cell
					ActionMap amap = ((DefaultInputEditor)c).getActionMap();
					// Mapping these keys to null removes the caret actions from the field's own
					// ActionMap, so arrow keys are not consumed while moving the caret.
					amap.put("caret-forward", null);
					amap.put("caret-backward", null);
				}
			}
		}
	}

	/**
	 * Editing should stop
	 */
	@Override
	public boolean stopCellEditing()
	{
		//guard against stopCellEditing being invoked again from within stopCellEditing
		boolean result = true;
		// If a call comes in while a stop is already running, it returns true without stopping
		// again, which prevents endless recursion through listeners.
		if (inStopCellEditing.compareAndSet(false, true)) {
			try {
				result = super.stopCellEditing();
			}
			finally {
				// Clearing the flag in finally means an exception cannot leave the editor unable
				// to stop.
				inStopCellEditing.set(false);
			}
		}
		return result;
	}

	/**
	 * Container that will be used as the default editor
	 * The only thing it wraps is another editor
	 */
	public class CellContainer extends JPanel
	{
		public Component comp;

		public CellContainer(Component c)
		{
			super(new BorderLayout());
			setOpaque(false);
			comp = c;
			// The component is placed NORTH, so it keeps its preferred height instead of
			// stretching to the whole cell.
			add(comp, BorderLayout.NORTH);
			// Mouse events are enabled explicitly so processMouseEvent is called even though the
			// panel has no mouse listeners.
			enableEvents(MouseEvent.MOUSE_EVENT_MASK);
		}

		@Override
		public void requestFocus() {
			comp.requestFocus();
		}

		@Override
		public void setNextFocusableComponent(Component c) {
			if (comp instanceof JComponent) {
				((JComponent)comp).setNextFocusableComponent(c);
			}
		}

		public Component getNextFocusableComponent() {
			if (comp instanceof JComponent) {
				return ((JComponent)comp).getNextFocusableComponent();
			}
			else {
				return null;
			}
		}

		/**
		 * Every mouse event, including moves inside the panel, is consumed here and only moves
		 * focus to the wrapped component.
		 */
		@Override
		protected void processMouseEvent(MouseEvent e) {
			//pass the focus to the component that this container holds
			comp.requestFocus();
		}

		/**
		 * Key events coming from the table are redispatched to the wrapped editor component
		 */
		@Override
		protected boolean processKeyBinding(KeyStroke ks, KeyEvent ke, int condition, boolean pressed)
		{
			// Keys that start editing arrive while the table has focus; they are copied with the
			// inner text component as source so its bindings apply to them.
			if (ke.getSource() instanceof JTable)
			{
				Component dispatch_to;
				if (comp instanceof InputField) {
					dispatch_to = ((InputField)comp).getEditor().getEditorComponent();
				}
				else {
					dispatch_to = comp;
				}
				KeyEvent new_ke = new KeyEvent(dispatch_to, ke.getID(),ke.getWhen(),ke.getModifiers(),ke.getKeyCode(), ke.getKeyChar(),ke.getKeyLocation());
				return SwingUtilities.processKeyBindings(new_ke);
			}
			//send the actual key event to the default processKeyBinding (for example to handle VK_ESCAPE)
			return super.processKeyBinding(ks, ke, condition, pressed);
		}
	}


	protected CellContainer editor = null;
	protected int edit_click_count = 2;
	protected Object orig_enter_action_key = null;
	protected final static KeyStroke enter_keystroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
   private AtomicBoolean inStopCellEditing = new AtomicBoolean(false);
}
