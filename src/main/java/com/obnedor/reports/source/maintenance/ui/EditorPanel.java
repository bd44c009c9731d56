/*
 * Base for panels that edit one ReportBaseFile record. Subclasses build inputs in init, copy the
 * held record into them with loadData and back with saveData, and expose their id input through
 * getIDField. disable makes the whole panel read-only.
 */
package com.obnedor.reports.source.maintenance.ui;

import com.obnedor.ContentPane;
import com.obnedor.inputs.InputField;
import com.obnedor.reports.source.maintenance.ReportBaseFile;
import com.obnedor.table.EclipseTable;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

public abstract class EditorPanel<T extends ReportBaseFile> extends JPanel {

	private static final long serialVersionUID = 7958422365221806812L;
	protected T data;
	protected ContentPane parent;
	/**
	 * A flag for callers to mark a record being created; nothing here reads it.
	 */
	protected boolean isCreatingNew = false;
	
	public abstract InputField getIDField();
	
	public void disable() {
		disable(this);
	}
	
	/**
	 * Walks children depth-first. Inputs, text components and tables become non-editable but stay
	 * enabled. Other components are disabled, except labels. Every container is recursed into,
	 * including inputs themselves.
	 */
	private void disable(Container parent) {
		for(final Component comp : parent.getComponents()) {
			if (comp instanceof InputField) {
				((InputField)comp).setEditable(false);
			} else if (comp instanceof JTextComponent) {
				((JTextComponent)comp).setEditable(false);
			} else if (comp instanceof EclipseTable) {
				((EclipseTable)comp).setEditable(false);
			} else if (comp instanceof Component) {
				// labels stay enabled so they remain readable
				if(!(comp instanceof JLabel))
					comp.setEnabled(false);
			}
			

			if(comp instanceof Container) {
				disable((Container)comp);
			}
		}
	}
	
	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public void setContentPane(ContentPane p) {
		parent = p;
	}

	public abstract void init();
	public abstract void saveData();
	public abstract void loadData();
	
	/**
	 * Always closable by default; subclasses override this to block closing.
	 */
	public boolean isClosable() {
		return true;
	}
	
	public boolean isCreatingNew() {
		return isCreatingNew;
	}

	public void setCreatingNew(boolean isCreatingNew) {
		this.isCreatingNew = isCreatingNew;
	}

}
