package com.obnedor.dnd;

import com.obnedor.inputs.CutCopyPasteAction;
import com.obnedor.table.EclipseTable;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Component;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.text.JTextComponent;

/**
 * This class is responsible for handling all data transfers to and
 * from the clipboard as well as drag-n-drop operations within the
 * application.
 */


public class ETransferHandler extends TransferHandler
{
	/**
	 * This is the accessor method used to get a reference to this class.
	 * (getInstance() is the accessor for the singleton for this class.)
	 * @return The ETransferHandler singleton
	 */
	public static ETransferHandler getInstance()
	{
		// Lazy creation is not synchronized, so the first call should come from the event thread.
		if(instance == null)
		{
			instance = new ETransferHandler();
		}
	    return instance;
	}

	/**
	 * This constructor is hidden because of the singleton pattern.
	 */
	protected ETransferHandler()
	{
	}
		
	/**
	 * This method returns a data transfer object for copying to the clipboard
	 * or initiating a drag-n-drop data transfer operation.
	 * @param c The component exporting data transfers
	 * @return A Transferable object for this component
	 */
	public Transferable createTransferable(JComponent c)
	{
		// in other words, if the object supports a custom type of data (ETransferable), use it
		if(c instanceof EDnDSupport)
		{
			return ((EDnDSupport)c).createTransferable();
		}
		return super.createTransferable(c);
	}
	
	/**
	 * @param source
	 * @param data
	 * @param action
	 */
	public void exportDone(JComponent source, Transferable data, int action)
	{
		// A move (cut) clears the cut cells on the source table before the transferable is told of
		// completion.
		if((action & DnDConstants.ACTION_MOVE) != 0)
		{
			if(source instanceof EclipseTable)
				((EclipseTable)source).clearCellsFromCut();
		}
		if(data instanceof ETransferable)
			((ETransferable)data).exportDone(source, action);
		else
			super.exportDone(source, data, action);
	}

	public int getSourceActions(JComponent c)
	{
		if(c instanceof EDnDSupport)
		{
			return ((EDnDSupport)c).getExportActions();
		}
		return super.getSourceActions(c);
	}

	/**
	 * @param info
	 * @return boolean
	 */
	public boolean canImport(TransferSupport info)
	{
		// drops onto tables are not accepted
		if(info.getComponent() instanceof EclipseTable && info.isDrop())
		{
			// Table drops are refused here; tables only take data through paste.
			return false;
		}
		return super.canImport(info);
	}

	/**
	 * @param comp
	 * @param transfer_flavors
	 * @return boolean
	 */
	public boolean canImport(JComponent comp, DataFlavor[] transfer_flavors)
	{
		// Components that cannot be edited or enabled refuse every custom flavor.
		if(comp instanceof EDnDSupport && isEditable(comp))
		{
			return getFlavorToImport((EDnDSupport)comp, transfer_flavors) != null;
		}
		return super.canImport(comp, transfer_flavors);
	}

	/**
	 * This method returns an EDataFlavor that is used to import
	 * data into the specified component.
	 * @param comp The component in question
	 * @param transfer_flavors The flavor(s) of the data
	 * @return EDataFlavor The flavor, or null if there is none
	 */
	public EDataFlavor getFlavorToImport(EDnDSupport comp, DataFlavor[] transfer_flavors)
	{
		EDataFlavor[] import_flavors = comp.getImportFlavors();
		// The component's import order decides the preference; the first match on any offered
		// flavor wins.
		for(int i_flavor=0; i_flavor<import_flavors.length; i_flavor++)
		{
			for(int src_flavor=0; src_flavor<transfer_flavors.length; src_flavor++)
			{
				if(flavorAllowsImport(import_flavors[i_flavor], (JComponent)comp, transfer_flavors[src_flavor]))
				{
					return import_flavors[i_flavor];
				}
			}
		}
		return null;
	}

	/**
	 * This method is used during data transfer operations in conjunction with
	 * ReferenceDataFlavors and the EDataFlavor import methods.
	 * @param info
	 * @return boolean
	 */
	public boolean importData(TransferHandler.TransferSupport info)
	{
		// The superclass result is ignored; only a non-drop paste into an EclipseTable is handled
		// below.
		super.importData(info);
		Component component = info.getComponent();
		if(info.isDrop() || !(component instanceof EclipseTable) || info.getTransferable().getTransferDataFlavors().length <= 0)
		{
			return false;
		}

		try
		{
			DataFlavor[] availableFlavors = info.getTransferable().getTransferDataFlavors();
			if(availableFlavors == null)
				return false;
			EDataFlavor preferredFlavor = getFlavorToImport((EDnDSupport) component, availableFlavors);
			if(preferredFlavor == null)
				return false;
			Object data = info.getTransferable().getTransferData(preferredFlavor.getDataFlavor());
			if(data == null)
			{
				return false;
			}
			((EclipseTable)component).importData(null, data);
			return true;
		}
		catch(UnsupportedFlavorException ex)
		{
			return false;
		}
		catch(IOException iex)
		{
			return false;
		}
	}

	/**
	 * This method is used during data transfer operations in conjunction with
	 * ReferenceDataFlavors and the EDataFlavor import methods.
	 * @param comp
	 * @param t
	 * @return boolean
	 */
	public boolean importData(JComponent comp, Transferable t)
	{
		// if the component supports custom Eclipse Inc data flavors, then use those
		if(comp instanceof EDnDSupport)
		{
			EDataFlavor[] import_flavors = ((EDnDSupport)comp).getImportFlavors();
			DataFlavor[] transfer_flavors = t.getTransferDataFlavors();

			for(int i_flavor=0; i_flavor<import_flavors.length; i_flavor++)
			{
				for(int src_flavor=0; src_flavor<transfer_flavors.length; src_flavor++)
				{
					DataFlavor flavor = transfer_flavors[src_flavor];
					if(flavorAllowsImport(import_flavors[i_flavor], comp, flavor))
					{
						try
						{
							Object data = t.getTransferData(flavor);
							if(!import_flavors[i_flavor].importData(comp, data))
							{
								// A refused import abandons this import flavor and goes on to the
								// next one.
								break;
							}
							return true;
						}
						catch(Exception e)
						{
							// A failed fetch is logged and the next offered flavor is tried.
							LOGGER.error("Failed to get the tranfer data for the flavors.", e);
						}
					}
				}
			}
			return false;
		}
		return super.importData(comp, t);
	}

	protected boolean isEditable(JComponent c)
	{
		if(c instanceof JTextComponent)
		{
			return((JTextComponent)c).isEditable();
		}
		else
		{
			return c.isEnabled();
		}
	}

	/**
	 * Checks to see if the source flavor gets the component to import
	 * the data having the "src_flavor" flavor.
	 * @param flavor
	 * @param target
	 * @param src_flavor
	 * @return boolean
	 */
	protected boolean flavorAllowsImport(EDataFlavor flavor, JComponent target, DataFlavor src_flavor)
	{
		JComponent src_comp = null;
		if(src_flavor instanceof ReferenceDataFlavor)
		{
			// Reference flavors carry the drag source so flavors like MoveLineDataFlavor can
			// accept only their own table.
			src_comp = ((ReferenceDataFlavor)src_flavor).getSourceReference();
		}

		return src_flavor.equals(flavor.getDataFlavor()) &&
		flavor.canImportTo(target, src_comp);

	}

	/**
	 * This method is used to export data to the clipboard.
	 * @param comp
	 * @param clip
	 * @param action
	 */
	public void exportToClipboard(JComponent comp, Clipboard clip, int action)
	{
		// The full action is kept for isCutCopyPasteAction and getSpecialAction, while the
		// superclass only ever sees COPY when the COPY bit is set.
		specialAction = action;
		if((action & COPY) == COPY)
		{
			action = COPY;
		}
		super.exportToClipboard(comp, clip, action);
	}

	public boolean isCutCopyPasteAction()
	{
		return((specialAction & COPY_OR_MOVE) != 0);
	}

	public int getSpecialAction()
	{
		return specialAction;
	}

	// common transfer actions keys
	public static final int TABLE_COPY_ROW_ACTION = 5;
	/**
	 * Both values have the COPY bit set, so exportToClipboard passes them on as a plain COPY.
	 */
	public static final int TABLE_COPY_ID_ACTION  = 9;

	private int specialAction = 0;
	protected static ETransferHandler instance; // this class is a singleton
	private static final Logger LOGGER = Logger.getLogger(ETransferHandler.class);
	public static CutCopyPasteAction CutAction = new CutCopyPasteAction("cut");
	public static CutCopyPasteAction CopyAction = new CutCopyPasteAction("copy");
	public static CutCopyPasteAction PasteAction = new CutCopyPasteAction("paste");
	public static CutCopyPasteAction getCopyAction() {
		if(CopyAction == null)
			CopyAction = new CutCopyPasteAction("copy");
		return CopyAction;
	}
	public static void setCopyAction(CutCopyPasteAction copyAction) {
		CopyAction = copyAction;
	}
	public static CutCopyPasteAction getCutAction() {
		if(CutAction == null)
			CutAction = new CutCopyPasteAction("cut");
		return CutAction;
	}
	public static void setCutAction(CutCopyPasteAction cutAction) {
		CutAction = cutAction;
	}
	public static CutCopyPasteAction getPasteAction() {
		if(PasteAction == null)
			PasteAction = new CutCopyPasteAction("paste");
		return PasteAction;
	}
	public static void setPasteAction(CutCopyPasteAction pasteAction) {
		PasteAction = pasteAction;
	}

	public synchronized void setSpecialAction(int specialAction) {
		this.specialAction = specialAction;
	}
}
