/*
 * Base panel for the cards of a SwitcherPanel: it holds the owning switcher, tracks selection
 * through package-level calls that the switcher makes, and offers overridable hooks for selecting,
 * deselecting, closing the window and adding menus. Every component added, whether directly or
 * nested inside added containers, is scanned for EComponent instances so they can all be cleared
 * at once. Required input fields are kept in a list matched index by index with their prompts, and
 * a check reports the first empty one. Separate lists of components are disabled together when the
 * panel enters ID-only or view-only mode.
 */
package com.obnedor.switcher;

import com.obnedor.ContentPane;
import com.obnedor.EComponent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.ThreadManager;
import com.obnedor.inputs.InputField;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPanel;

/**
 * Any component that can be in a SwitcherPanel should extend this to
 * support switching views in a window, as well as the required field and menu item
 * management.
 */
public class Switchable extends JPanel {
	private SwitcherPanel switcher;
	private boolean isSelected = false;
	private boolean isIDOnly = false;
	private boolean isViewOnly = false;
	
	protected ArrayList<Component> view_only_components;
	protected ArrayList<Component> id_only_components;
	/**
	 * Every EComponent found while components are added, in order of discovery; null until the
	 * first one is found.
	 */
	protected List<Component> e_components;
	/**
	 * Matched with required_prompts by index, so the prompt at i belongs to the field at i. It is
	 * null whenever no field is required, which tells checkAddedForEComps whether newly added
	 * input fields need required space.
	 */
	protected ArrayList<InputField> required_fields;
	protected ArrayList<String> required_prompts;

	/**
	 * The following methods can be optionally overriden to allow a Switchable to 
	 * offer custom behaviors.
	 */
	protected void wasSelected() {
	}

	/**
	 * Return false to indicate something stopped the selection change.
	 */
	protected boolean willBeDeselected() {
		// The default allows the switch; when an override returns false, SwitcherPanel keeps the
		// old card and restores the old list selection.
		return true;
	}

	protected boolean windowCloseAllowed() {
		return true;
	}

	/**
	 * @return any additional menus that this switchable needs
	 */
	protected Component[] getExternalMenus() {
		return new Component[0];
	}

	/**
	 * @return any additional "File" menu items that this switchable needs
	 */
	protected JMenuItem[] getAdditionalFileMenuItems() {
		return new JMenuItem[0];
	}
	
	protected final boolean isSelected() {
		return isSelected;
	}
	
	protected final SwitcherPanel getSwitcher() {
		return switcher;
	}

	protected final ContentPane getContentPane() {
		return switcher==null ? null : switcher.getContentPane();
	}

	void selectPanel() {
		isSelected = true;
		wasSelected();
	}

	boolean attemptDeselect() {
		boolean result = willBeDeselected();
		// The panel stays marked as selected exactly when the deselection was refused.
		isSelected = !result;
		return result;
	}

	void setSwitcher(SwitcherPanel switcher) {
		this.switcher = switcher;
	}

	/**
	 * Container routes every add overload through addImpl, so overriding it here puts every added
	 * component through the EComponent scan.
	 */
	protected void addImpl(Component comp, Object constraints, int index)
	{
		super.addImpl(comp, constraints, index);
	    checkAddedForEComps(comp);	
	}
	
	private void checkAddedForEComps(Component comp) {
		// An EComponent is recorded as a whole and its children are not searched. Any other
		// container is searched recursively, so an EComponent nested in plain panels is still
		// found.
		if (comp instanceof EComponent) {
			if (e_components==null) e_components = new ArrayList<Component>();
			e_components.add(comp);
			// Once any field is required, input fields added later get the same required space as
			// the ones collected before.
			if (required_fields!=null && comp instanceof InputField)
				((InputField)comp).addRequiredSpace();
		} else if (comp instanceof Container) {
			Component[] comps = ((Container)comp).getComponents();
			for (int i=0; i < comps.length; i++)
				checkAddedForEComps(comps[i]);
		}
	}

	public void clearAllFields() {
		if (e_components!=null && e_components.size() > 0) {
			EComponent comp;
			Iterator iter = e_components.iterator();
			while (iter.hasNext()) {
				// Only EComponent instances are ever put into e_components, so this cast holds for
				// every entry.
				comp = (EComponent)iter.next();
				if (comp instanceof InputField)
					((InputField)comp).clearValue(false);
				else
					comp.clearValue();
			}
		}
	}
	
	public void addRequiredField(InputField field, String prompt) {
		// The first required field switches the panel into required mode: every input field
		// already collected gets required space, not only the one being registered.
		if (required_fields==null) {
			required_fields = new ArrayList<InputField>();
			required_prompts  = new ArrayList<String>();
			if (e_components!=null) {
				int len = e_components.size();
				for (int i=0; i < len; i++)
					if (e_components.get(i) instanceof InputField)
						((InputField)e_components.get(i)).addRequiredSpace();
			}
		}
		// Registering a field a second time keeps its first prompt; the repeated call changes
		// nothing.
		if (!required_fields.contains(field)) {
			field.setIsRequired(true);
			required_fields.add(field);
			required_prompts.add(prompt);
		}
		
	}

	public void removeRequiredField(InputField field) {
		if (required_fields==null) return;
		int idx = required_fields.indexOf(field);
		if (idx >= 0) {
			field.setIsRequired(false);
			required_fields.remove(idx);
			required_prompts.remove(idx);
		}
		// When the last required field goes, the lists are dropped and every collected input field
		// gives back its required space, which undoes the setup done in addRequiredField.
		if (required_fields.size()==0) {
			required_fields = null;
			if (e_components!=null) {
				int len = e_components.size();
				for (int i=0; i < len; i++)
					if (e_components.get(i) instanceof InputField)
						((InputField)e_components.get(i)).removeRequiredSpace();
			}
		}
	}
		
	public InputField getIncompleteRequiredField() {
		if (required_fields==null) return null;
		int size = required_fields.size();
		for (int i=0; i < size; i++) {
			final InputField field = required_fields.get(i);
			// A field counts as incomplete when its ID is the empty string. The first such field
			// in registration order is returned, even if its prompt is null.
			if (field.getID().equals("")) {
				return field;
			}
		}
		return null;
	}
		
	public boolean checkRequiredFields() {
		if (required_fields==null) return true;
		int size = required_fields.size();
		for (int i=0; i < size; i++) {
			final InputField field = required_fields.get(i);
			final String prompt = required_prompts.get(i);
			// Fields registered with a null prompt are never reported here, and the first empty
			// field that has a prompt ends the check with false.
			if (field.getID().equals("") && prompt!=null) {
				// Focusing the field and showing the error dialog are handed to ThreadManager to
				// run on the event thread.
				ThreadManager.invokeOnEventThread(new Runnable() {  
					public void run() {
				   		field.requestFocus();
				   		EclipseOptionPane.showErrorMessage("checkRequiredFields", getContentPane(),prompt);
					}
				});
				return false;
			}
		}
		return true;
	}
	public int checkRequiredFields(String append_message, int message_type, String[] options, char[] op_mnemonics, int default_button) {
		// -1 means that no field is registered or that none is missing; otherwise the dialog's
		// result for the first missing field is returned.
		if (required_fields==null) return -1;
		int size = required_fields.size();
		for (int i=0; i < size; i++) {
			final InputField field = required_fields.get(i);
			final String prompt = required_prompts.get(i);
			if (field.getID().equals("") && prompt!=null) {
				// Here the dialog is shown on the calling thread, with the extra message on the
				// line after the prompt and getTitle as its title; only the focus request is sent
				// to the event thread.
				int op = EclipseOptionPane.showOptionDialog("checkRequiredFields", getContentPane(), prompt + "\n" + append_message,
						getTitle(), message_type, options, op_mnemonics, default_button);
				ThreadManager.invokeOnEventThread(new Runnable()  {
					public void run() {
						field.requestFocus();
					}
				});
		   		return op;
			}
		}
		return -1;
	}
		
	protected void addIDOnlyComponent(Component comp) {
		if (id_only_components==null) id_only_components = new ArrayList<Component>();
		if (!id_only_components.contains(comp))
			id_only_components.add(comp);
	}

	protected void addViewOnlyComponent(Component comp) {
		if (view_only_components==null) view_only_components = new ArrayList<Component>();
		if (!view_only_components.contains(comp))
			view_only_components.add(comp);
	}

	protected void setIDOnly(boolean enabled) {
		// Turning the mode on disables every registered ID-only component, and turning it off
		// enables them again; setViewOnly does the same for its own list.
		isIDOnly = enabled;
		for (int ct=0; ct < id_only_components.size(); ct++)
			(id_only_components.get(ct)).setEnabled(!enabled);		
	}

	protected void setViewOnly(boolean enabled) {
		isViewOnly = enabled;
		for (int ct=0; ct < view_only_components.size(); ct++)
			(view_only_components.get(ct)).setEnabled(!enabled);		
	}
	
	public boolean isIDOnly() {
		return isIDOnly;
	}
	
	public boolean isViewOnly() {
		return isViewOnly;
	}
	/**
	 * Empty by default; a subclass's title becomes the option dialog title in checkRequiredFields.
	 */
	public String getTitle() {
		return "";
	}

}
