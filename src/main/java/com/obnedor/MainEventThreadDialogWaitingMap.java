package com.obnedor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JDialog;

/**
 * <code>MainEventThreadDialogWaitingMap</code> will manage all the internal
 * dialogs that are created by the main event dispatch thread (since they will
 * be modal dialogs) that are waiting for threads to process.
 */
public class MainEventThreadDialogWaitingMap {
	private static MainEventThreadDialogWaitingMap instance;

	// Stores multiple parents and multiple dialogs belonging to each parent
	// Hashtable<ContentPane, Vector<JDialog>>
	private Hashtable table = new Hashtable();
	public static final int REMOVE_PARENT = -1;
	public static final int REMOVE_SUCCESS = 1;
	public static final int REMOVE_NONEXIST = 0;

	private MainEventThreadDialogWaitingMap() {

	}

	public static MainEventThreadDialogWaitingMap getInstance() {
		if (instance == null) {
			instance = new MainEventThreadDialogWaitingMap();
		}
		return instance;
	}

	/**
	 * Add a new item (modal dialog) to the list to check when a thread has
	 * exited. If the parent already exists, simple add the window to the list
	 * otherwise, add the parent and the dialog and create a new vector to hold
	 * all dialogs belonging to that parent.
	 *
	 * @param parent The parent of the dialog
	 * @param dialog The new dialog created
	 */
	public void addItem(ContentPane parent, JDialog dialog) {

		Vector v = (Vector) table.get(parent);
		if (v == null) {
			v = new Vector();
			table.put(parent, v);
		}
		v.addElement(dialog);
	}

	/**
	 * Remove an item (dialog) from the vector belonging to the given parent.
	 *
	 * If the vector is empty then we remove the parent from the hashtable
	 *
	 * @param parent
	 * @param dialog
	 * @return REMOVE_PARENT if the parent has no dialogs left and was removed,
	 *   REMOVE_SUCCESS if the dialog was removed, otherwise REMOVE_NONEXIST.
	 */
	public int removeItem(ContentPane parent, JDialog dialog) {
		int retVal = REMOVE_NONEXIST;
		Vector v = (Vector) table.get(parent);
		if (v != null) {
			if (v.contains(dialog)) {
				v.remove(dialog);
				retVal = REMOVE_SUCCESS;
			}
		}

		// Whenever the parent's vector is empty after this call, the parent entry is removed and
		// REMOVE_PARENT is returned. This also happens when the dialog was not in the vector, if
		// the vector was already empty.
		if (v != null && v.isEmpty()) {
			table.remove(parent);
			retVal = REMOVE_PARENT;
		}

		return retVal;
	}

	/**
	 * <p>
	 * Remove the dialog from all the vectors located in the hashtable
	 * where this dialog was found to reside.
	 * </p>
	 * @param dialog the dialog to remove.
	 * @return the parents that have no dialogs left after the removal,
	 *   or null if there are none.
	 */
	public ContentPane[] removeItem(JDialog dialog) {
		// to returned if success
		ContentPane[] parents = this.searchMultipleParents(dialog);
		ArrayList list = new ArrayList();
		if (parents != null) {
			// for all the parents containing this dialog
			for (int i = 0; i < parents.length; i++) {
				ContentPane parent = parents[i];

				// remove the dialog from that parent
				int val = this.removeItem(parent, dialog);
				if (val == REMOVE_PARENT) {
					list.add(parent);
				}
			}
		}

		// Only parents left with no dialogs are returned. A parent that still has other dialogs
		// had this one removed but does not appear in the result.
		if (list.size() > 0) {
			ContentPane[] rets = new ContentPane[list.size()];
			for (int k = 0; k < list.size(); k++) {
				rets[k] = (ContentPane) list.get(k);
			}

			return rets;
		}

		// this could be for two reasons,
		// 1. this dialog never existed in the vectors
		// 2. the parents still have other dialogs waiting
		return null;
	}

	/**
	 * Search for all the parents whose vectors contain this dialog.
	 *
	 * @param dialog the dialog to search for
	 * @return array of the parents where the dialog is found, or null if none.
	 */
	public ContentPane[] searchMultipleParents(JDialog dialog) {
		ArrayList list = new ArrayList();
		Enumeration keys = table.keys();
		while (keys.hasMoreElements()) {
			ContentPane parent = (ContentPane) keys.nextElement();
			if (parent != null) {
				Vector v = (Vector) table.get(parent);
				if (v != null) {
					if (v.contains(dialog)) {
						list.add(parent);
					}
				}
			}
		}

		if (list.size() > 0) {
			ContentPane[] parents = new ContentPane[list.size()];
			for (int i = 0; i < list.size(); i++) {
				parents[i] = (ContentPane) list.get(i);
			}
			return parents;
		}

		return null;
	}

	/**
	 * <p>
	 * Look for the parent of this dialog even it occurs in different lists.
	 * BE AWARE that IF this dialog exists in a different parent vector where
	 * the parent vector was not a null, it could be a different parent and the
	 * search will return the first parent in the list. For proper results,
	 * search for ALL the parents that have this dialog.
	 * </p>
	 * @param dialog
	 * @return the parent of this dialog by searching and comparing in all the vectors
	 */
	public ContentPane searchParent(JDialog dialog) {
		Enumeration keys = table.keys();
		while (keys.hasMoreElements()) {
			ContentPane parent = (ContentPane) keys.nextElement();
			if (parent != null) {
				Vector v = (Vector) table.get(parent);
				if (v != null) {
					if (v.contains(dialog)) {
						return parent;
					}
				}
			}
		}

		return null;
	}

	public void clear() {
		table.clear();
	}

	/**
	 * Determine whether or not the parent has a dialog waiting
	 * on its completion.
	 *
	 * @param parent
	 * @return true or false depending on whether the parents dialog
	 * 	is still waiting
	 */
	public boolean parentStillWaiting(ContentPane parent) {

		Vector v = (Vector) table.get(parent);
		if (v != null) {
			// A vector is removed once it becomes empty, so a present but empty vector should not
			// normally occur; the size check covers it anyway.
			if (v.size() > 0) {
				return true;
			}
		}

		return false;
	}

}
