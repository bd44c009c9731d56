package com.obnedor.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;

import javax.swing.JComponent;

/**
 * This abstract class is the base for transferable Objects in Eclipse.
 *
 * The available flavors are the export flavors of the EDnDSupport
 * component; the data for a flavor is produced by the matching
 * EDataFlavor through getTransferData(EDataFlavor).
 */


public abstract class ETransferable implements Transferable
{
	/** 
	 * Constructor
	 * Creates a new ETransferable object.
	 *
	 * @param dnd_support
	 */
	public ETransferable(EDnDSupport dnd_support)
	{
		this.dnd_support = dnd_support;
	}


	/**
	 * Returns the transfer data if it can.
	 * @param flavor
	 * @return Object null if no data could be fetched
	 */
	public Object getTransferData(DataFlavor flavor)
	{
		EDataFlavor exporter = getExportFlavor(flavor);
		if(exporter == null)
			return null;
		// Data is cached per export flavor after the first fetch but recomputed while a special clipboard action is
		// pending.
		if(transferData == null || exporter != transferExporter || ETransferHandler.getInstance().getSpecialAction() != 0)
		{
			transferData = getTransferData(exporter);
			transferExporter = exporter;
		}
		return transferData;
	}

	/**
	 * Returns the transfer data
	 * @param export_flavor
	 * @return Object
	 */
	public abstract Object getTransferData(EDataFlavor export_flavor);
	
	/** 
	 * Return the formats in which this data is available
	 */
	public DataFlavor[] getTransferDataFlavors()
	{
		// Duplicate flavors are dropped while keeping the export order of first appearance.
		ArrayList<DataFlavor> result = new ArrayList<DataFlavor>();
		EDataFlavor[] flavors = dnd_support.getExportFlavors();
		int ct = 0;
		for(int i=0; i<flavors.length; i++)
		{
			DataFlavor flavor = flavors[i].getDataFlavor();			
			if (result.contains(flavor) == false) 
			{
				result.add(flavor);
				ct++;
			}
		}
		// ct equals the list size, so the array is filled exactly.
		return(result.toArray(new DataFlavor[ct]));
	}


	/** 
	 * Returns whether or not the specified data flavor is supported for 
	 * this object. 
	 * @param flavor
	 */
	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		return getExportFlavor(flavor) != null;
	}


	/**
	 * Called when an export operation is completed.
	 * @param src
	 * @param action
	 */
	public void exportDone(JComponent src, int action)
	{
	}


	/**
	 * This returns the EDataFlavor that is used for exporting the data.
	 * @param flavor
	 * @return EDataFlavor
	 */
	protected EDataFlavor getExportFlavor(DataFlavor flavor)
	{
		EDataFlavor[] flavors = dnd_support.getExportFlavors();
		for(int i=0; i<flavors.length; i++)
		{
			// The first export flavor that equals the request wins.
			if(flavors[i].getDataFlavor().equals(flavor))
			{
				return flavors[i];
			}
		}
		return null;
	}

	protected EDnDSupport dnd_support;
	private Object transferData = null;
	private EDataFlavor transferExporter = null;
}
