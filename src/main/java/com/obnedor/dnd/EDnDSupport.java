package com.obnedor.dnd;

/**
 * This interface is used to define drag and drop capabilities on a component.
 * In order to get actions to be performed when dragging and dropping from one
 * component to another, both components need to implement this interface. It
 * is not necessary for a component to implement this interface if it is to be
 * used in a generic drag and drop situation using standard JDK transfer classes.
 */


public interface EDnDSupport
{
	/**
	 * This method is called when a component initiates a drag to
	 * another component or from another component into this one. This should
	 * return an ETransferable object.
	 */
	public ETransferable createTransferable();
	/**
	 * Flavors are tried in array order, so the first entry is preferred.
	 */
	public EDataFlavor[] getImportFlavors();
	public EDataFlavor[] getExportFlavors();
	/**
	 * Returned as the source actions for drags and clipboard exports from this component.
	 */
	public int getExportActions();
}
